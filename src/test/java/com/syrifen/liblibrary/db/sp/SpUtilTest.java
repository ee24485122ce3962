/*
 * Saves a DataHelper.Data, with a nested AdData, through SpUtil.saveObject under "user" and
 * "data", then reads it back with readObject. It checks that a top-level field and a nested field
 * survive the round trip, and that a name never saved reads as null.
 */
package com.syrifen.liblibrary.db.sp;

import static com.calravel.recorder.AppTestSupport.newProcess;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syrifen.liblibrary.helper.DataHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A Serializable object kept in preferences and read back, as UserManager keeps its LoginBean. */
@RunWith(RobolectricTestRunner.class)
public class SpUtilTest {

    @Test
    public void savedObjectReadsBackAndAbsentKeyReadsNull() {
        newProcess();
        DataHelper.Data data = new DataHelper.Data();
        data.PRODUCT_ID = "12";
        data.CSJ = new DataHelper.Data.AdData();
        data.CSJ.APPID = "app";
        SpUtil.saveObject(data, "user", "data");

        DataHelper.Data read = (DataHelper.Data) SpUtil.readObject("user", "data");
        assertEquals("12", read.PRODUCT_ID);
        assertEquals("app", read.CSJ.APPID);
        // The first name matches the saved object, so this null comes from the unknown second name
        // alone.
        assertNull(SpUtil.readObject("user", "none"));
    }
}
