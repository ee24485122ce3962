package com.calravel.recorder.helper;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calravel.recorder.R;
import com.calravel.recorder.db.WorksListTest;
import com.calravel.recorder.ui.activity.MainActivity;
import com.calravel.recorder.ui.activity.SettingShakeActivity;
import com.calravel.recorder.ui.widget.SlideButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Settings switched on the screens are stored and shown again. */
@RunWith(RobolectricTestRunner.class)
public class SwitchesTest {

    @Test
    public void shakeSwitchIsStoredAndShownOnTheNextVisit() {
        SettingShakeActivity screen = Robolectric.buildActivity(SettingShakeActivity.class).setup().get();
        SlideButton slide = screen.findViewById(R.id.slideYaoYao);
        slide.performClick();
        assertFalse(SpHelper.isVideoShake());

        screen = Robolectric.buildActivity(SettingShakeActivity.class).setup().get();
        slide = screen.findViewById(R.id.slideYaoYao);
        slide.performClick();
        assertTrue(SpHelper.isVideoShake());
    }

    @Test
    public void microphoneChoiceOnTheMainPageIsStored() {
        MainActivity main = WorksListTest.startMain();
        main.findViewById(R.id.ivRecod).performClick();
        assertFalse(SpHelper.isNeedAudioPref());
        assertFalse(RecorderHelper.getInstance().isNeedAudio());
        assertTrue(main.findViewById(R.id.ivRecod).isSelected());
    }
}
