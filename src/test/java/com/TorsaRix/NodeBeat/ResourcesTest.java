/*
 * Starts the main activity and checks each public field of the app's R classes and of the
 * library's drawable, layout and string R classes. Any id that resolves must name a resource whose
 * entry name is the field's name and whose type name is the inner class's simple name, and each
 * layout must also inflate. It then inflates the beat menu and checks its item count and one
 * item's title.
 */
package com.TorsaRix.NodeBeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

import org.junit.Test;

import java.lang.reflect.Field;

public class ResourcesTest extends AppTestBase {

	@Test
	public void eachResourceResolvesToItsRNameAndLayoutsAndMenuInflate() throws Exception {
		OFActivity activity = startMain();
		Resources resources = activity.getResources();
		LayoutInflater inflater = activity.getLayoutInflater();
		int resolved = 0;
		for (Class<?> type : new Class<?>[] {R.drawable.class, R.id.class, R.layout.class, R.menu.class,
				R.raw.class, R.string.class, cc.midevia.cc.R.drawable.class, cc.midevia.cc.R.layout.class,
				cc.midevia.cc.R.string.class}) {
			for (Field field : type.getFields()) {
				int id = field.getInt(null);
				String name;
				try {
					name = resources.getResourceEntryName(id);
				} catch (Resources.NotFoundException unused) {
					// Ids that the activity's resources cannot find are skipped and are not
					// counted toward the total checked below.
					continue;
				}
				assertEquals(field.getName(), name);
				assertEquals(type.getSimpleName(), resources.getResourceTypeName(id));
				if (type == R.layout.class) {
					assertNotNull(inflater.inflate(id, null));
				}
				resolved++;
			}
		}
		assertEquals(162, resolved);

		Menu menu = new PopupMenu(activity, new View(activity)).getMenu();
		activity.getMenuInflater().inflate(R.menu.beatnode_menu, menu);
		assertEquals(7, menu.size());
		assertEquals("Layouts", menu.findItem(R.id.nblayouts).getTitle().toString());
	}
}
