package com.syrifen.liblibrary.db.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.syrifen.liblibrary.helper.DataHelper;
import com.syrifen.liblibrary.utils.LibUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A Serializable object kept in preferences and read back, as UserManager keeps its LoginBean. */
@RunWith(RobolectricTestRunner.class)
public class SpUtilTest {

    @Test
    public void savedObjectReadsBackAndAbsentKeyReadsNull() {
        LibUtils.init(RuntimeEnvironment.getApplication());
        DataHelper.Data data = new DataHelper.Data();
        data.PRODUCT_ID = "12";
        data.CSJ = new DataHelper.Data.AdData();
        data.CSJ.APPID = "app";
        SpUtil.saveObject(data, "user", "data");

        DataHelper.Data read = (DataHelper.Data) SpUtil.readObject("user", "data");
        assertEquals("12", read.PRODUCT_ID);
        assertEquals("app", read.CSJ.APPID);
        assertNull(SpUtil.readObject("user", "none"));
    }
}
