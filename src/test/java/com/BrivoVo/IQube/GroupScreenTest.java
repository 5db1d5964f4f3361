/*
 * Robolectric tests of the group screen: the groups it lists from levelgroups.txt, the group each
 * row opens in LevelListActivity, the screens its buttons start, and that each other activity
 * opens without finishing.
 */
package com.BrivoVo.IQube;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GroupScreenTest {
	static String groupName(LinearLayout list, int i) {
		LinearLayout group = (LinearLayout) list.getChildAt(i);
		// A group row holds its name as the first child of its second child layout.
		return ((TextView) ((LinearLayout) group.getChildAt(1)).getChildAt(0)).getText().toString();
	}

	@Test
	public void firstStartListsEasyAndOpensItsThirtyLevels() throws Exception {
		LevelGroupActivity activity = Robolectric.buildActivity(LevelGroupActivity.class).setup().get();
		// Blocks until the level download started at launch has finished, so the list and level
		// files exist before they are read.
		activity.levelDownloader.get();
		Support.waitFor(() -> true);
		LinearLayout list = activity.findViewById(R.id.grouplistview);
		assertEquals(1, list.getChildCount());
		assertEquals("Easy", groupName(list, 0));

		list.getChildAt(0).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(LevelListActivity.class.getName(), intent.getComponent().getClassName());
		// The only group, Easy, is passed on as group 6, which then lists 30 levels.
		assertEquals("6", intent.getStringExtra("levelgroup"));
		LevelListActivity levels = Robolectric.buildActivity(LevelListActivity.class, intent).setup().get();
		assertEquals(30, levels.adapter.getCount());
	}

	@Test
	public void everyFiveFieldGroupShowsUnderItsName() throws Exception {
		// After the first field come three five-field groups, each starting with its id and name:
		// 6 Easy, 7 Medium and 8 Hard.
		Support.write(Support.files(), "levelgroups.txt", "5,6,Easy,0,0,30,7,Medium,0,0,3,8,Hard,1,0,2");
		// Only create runs here, and the rows from the file just written are already there by
		// then.
		LevelGroupActivity activity = Robolectric.buildActivity(LevelGroupActivity.class).create().get();
		LinearLayout list = activity.findViewById(R.id.grouplistview);
		assertEquals(3, list.getChildCount());
		assertEquals("Medium", groupName(list, 1));
		assertEquals("Hard", groupName(list, 2));
		list.getChildAt(2).performClick();
		// The third row opens group 8, the id that leads its group's fields.
		assertEquals("8", shadowOf(activity).getNextStartedActivity().getStringExtra("levelgroup"));
	}

	@Test
	public void buttonsOpenTheEditorAndThePromoCodeScreen() {
		LevelGroupActivity activity = Robolectric.buildActivity(LevelGroupActivity.class).create().get();
		// The click handlers are called with a null view.
		activity.clickGroupButton(null);
		Intent build = shadowOf(activity).getNextStartedActivity();
		assertEquals(BuildActivity.class.getName(), build.getComponent().getClassName());
		assertEquals("yes", build.getStringExtra("levelbuild"));
		activity.clickPromoButton(null);
		assertEquals(PromoCodeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		activity.enableAdmin();
		assertEquals(ApproveActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void everyScreenOpensWithItsResources() {
		// One intent carries every extra these screens read, and each screen gets its own copy of
		// it.
		Intent play = new Intent().putExtra("levelbuild", "no").putExtra("levelgroup", "6").putExtra("levelsubid", "1").putExtra("levelid", "133");
		for (Class<? extends Activity> c : java.util.List.of(LevelListActivityB.class, PlayActivity.class, BuildActivity.class, PromoCodeActivity.class, WinActivity.class)) {
			Activity a = Robolectric.buildActivity(c, new Intent(play)).setup().get();
			// The class name labels the failure, so a screen that finishes as it opens is named.
			assertFalse(c.getName(), a.isFinishing());
		}
	}
}
