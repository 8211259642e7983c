/*
 * Checks which push channel PushConfig.init picks from the device's brand and manufacturer, which
 * Robolectric's build shadow sets before each call.
 */
package com.basic.component.push;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class PushConfigTest {

    @Test
    public void phoneBrandPicksItsVendorPushChannel() {
        ShadowBuild.setBrand("HONOR");
        ShadowBuild.setManufacturer("HUAWEI");
        PushConfig.init(RuntimeEnvironment.getApplication());
        assertEquals("honor", PushConfig.phoneBrand);
        // phoneBrand is the brand in lower case. In both cases here the channel matches the
        // lowercased manufacturer, not the brand.
        assertEquals("huawei", PushConfig.channel);

        ShadowBuild.setBrand("Redmi");
        ShadowBuild.setManufacturer("Xiaomi");
        PushConfig.init(RuntimeEnvironment.getApplication());
        assertEquals("xiaomi", PushConfig.channel);

        ShadowBuild.setBrand("google");
        ShadowBuild.setManufacturer("Google");
        PushConfig.init(RuntimeEnvironment.getApplication());
        // A device with no vendor channel gets an empty channel string.
        assertEquals("", PushConfig.channel);
    }
}
