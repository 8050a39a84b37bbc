/*
 * Checks that the three properties loaders read their shipped files, that initialize reloads only
 * when forced, and that each class's main runs without throwing.
 */
package cn.com.zalneza.fall.mail;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Properties;

import org.junit.jupiter.api.Test;

class PropertiesLoaderTest {

    @Test
    void loadersReadTheShippedFiles() {
        // Each loader is initialized before its table is read.
        AppSettingProperties.getInstance().initialize(false);
        assertEquals("fall", AppSettingProperties.getInstance().getProperties().getProperty("app.name"));
        ForgetpwdProperties.getInstance().initialize(false);
        assertEquals("30", ForgetpwdProperties.getInstance().getProperties().getProperty("forgetpwd.expire.minutes"));
        MailProperties.getInstance().initialize(false);
        assertEquals("localhost", MailProperties.getInstance().getProperties().getProperty("smtpserver"));
    }

    @Test
    void initializeReloadsOnlyWhenForced() {
        AppSettingProperties settings = AppSettingProperties.getInstance();
        settings.initialize(false);
        Properties first = settings.getProperties();
        settings.initialize(false);
        // An unforced call keeps the very same table object.
        assertSame(first, settings.getProperties());
        settings.initialize(true);
        // A forced call replaces it with a new table.
        assertNotSame(first, settings.getProperties());
    }

    @Test
    void mainsPrintTheSettings() {
        // These pass as long as no exception is thrown; the printed output is not checked.
        AppSettingProperties.main(new String[0]);
        ForgetpwdProperties.main(new String[0]);
        MailProperties.main(new String[0]);
        VelocityWrapper.main(new String[0]);
    }
}
