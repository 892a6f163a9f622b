/*
 * Checks IndexDataUtil's two getDeviceType overloads, which map between LightEnum lamp types and
 * three-byte device-type arrays in both directions. The tests run under Robolectric so that
 * LightEnum can load with a real application context. setUp puts the Robolectric application into
 * ApplicationUtil's static mContext before each test, and tearDown sets it back to null so no
 * context carries over to other tests.
 */
package com.soldanix.relay.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.soldanix.relay.base.ApplicationUtil;
import com.soldanix.relay.model.LightEnum;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IndexDataUtilTest {

    // LightEnum reads its names through ApplicationUtil.getContext() when it loads
    private void setAppContext(Object context) throws Exception {
        // The field is private and static, so it is opened by reflection and written with a null
        // target.
        Field field = ApplicationUtil.class.getDeclaredField("mContext");
        field.setAccessible(true);
        field.set(null, context);
    }

    @Before
    public void setUp() throws Exception {
        setAppContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        setAppContext(null);
    }

    @Test
    public void lampTypesGiveTheControllerTypeBytes() {
        // The expected arrays start with 0x80, have a second byte from 0x11 to 0x15 that differs
        // by lamp type, and end with a zero byte.
        assertArrayEquals(new byte[]{(byte) 0x80, 0x11, 0}, IndexDataUtil.getDeviceType(LightEnum.Dimmer));
        assertArrayEquals(new byte[]{(byte) 0x80, 0x12, 0}, IndexDataUtil.getDeviceType(LightEnum.CCT_Lamp));
        assertArrayEquals(new byte[]{(byte) 0x80, 0x13, 0}, IndexDataUtil.getDeviceType(LightEnum.RGB_Lamp));
        assertArrayEquals(new byte[]{(byte) 0x80, 0x14, 0}, IndexDataUtil.getDeviceType(LightEnum.RGBW_Lamp));
        assertArrayEquals(new byte[]{(byte) 0x80, 0x15, 0}, IndexDataUtil.getDeviceType(LightEnum.RGB_CCT_Lamp));
    }

    @Test
    public void typeBytesReadBackAsTheSameLampType() {
        for (LightEnum type : LightEnum.values()) {
            // This round trip covers every enum value, so each type's array must read back as that
            // type alone; two types sharing a second byte would fail here.
            assertEquals(type, IndexDataUtil.getDeviceType(IndexDataUtil.getDeviceType(type)));
        }
        // each call gives its own array: callers keep it and may rewrite byte 1
        assertNotSame(IndexDataUtil.getDeviceType(LightEnum.Dimmer), IndexDataUtil.getDeviceType(LightEnum.Dimmer));
    }

    @Test
    public void unknownTypeByteGivesNull() {
        // A second byte that no lamp type uses, including 0, reads back as null rather than as a
        // default type.
        assertNull(IndexDataUtil.getDeviceType(new byte[]{(byte) 0x80, 0x01, 0}));
        assertNull(IndexDataUtil.getDeviceType(new byte[]{(byte) 0x80, 0, 0}));
    }
}
