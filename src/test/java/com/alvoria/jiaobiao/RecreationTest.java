package com.alvoria.jiaobiao;

import static com.alvoria.jiaobiao.Screen.*;
import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.Parcel;
import android.widget.EditText;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RecreationTest {
	@Test
	public void pictureBadgeTextAndNamesSurviveRecreation() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		pick(activity, 0, 5);
		pick(activity, 1, 0);
		((EditText) activity.findViewById(R.id.editText)).setText("你好");
		pick(activity, 1, 3);
		Bundle state = new Bundle();
		controller.saveInstanceState(state).pause().stop().destroy();

		MainActivity again = Robolectric.buildActivity(MainActivity.class).setup(parcelled(state)).get();
		assertEquals(color(R.drawable.a5), bitmap(((ImageView) again.findViewById(R.id.cropImageView)).getDrawable()).getPixel(120, 120));
		assertEquals(color(R.drawable.subscript_nihao), bitmap(((ImageView) again.findViewById(R.id.imageView)).getDrawable()).getPixel(30, 30));
		assertEquals("你好", ((EditText) again.findViewById(R.id.editText)).getText().toString());
		Bundle next = new Bundle();
		again.onSaveInstanceState(next);
		assertEquals("a5", next.getString("imageName"));
		assertEquals("subscript_nihao", next.getString("subscriptName"));
	}

	/** The state as Android keeps it for a new process: written to a parcel and read back. */
	private static Bundle parcelled(Bundle state) {
		Parcel parcel = Parcel.obtain();
		state.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Bundle copy = Bundle.CREATOR.createFromParcel(parcel);
		copy.setClassLoader(RecreationTest.class.getClassLoader());
		return copy;
	}
}
