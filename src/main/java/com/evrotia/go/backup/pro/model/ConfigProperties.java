/*
 * Loads a Java properties file from the given path once, at construction, and serves lookups from
 * it through getValue. A missing file, a null context or path, or a read failure leaves properties
 * null, so every lookup then returns null.
 */
package com.evrotia.go.backup.pro.model;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class ConfigProperties {
    private Properties properties;
    private String filePath;

    public ConfigProperties(Context context, String file) {
        properties = loadProperties(context, file);
    }

    private Properties loadProperties(Context context, String file) {
        Properties props = null;
        if (context != null && file != null) {
            File f = new File(file);
            if (f.exists()) {
                Properties tempProps = new Properties();
                FileInputStream is = null;
                try {
                    is = new FileInputStream(f);
                    tempProps.load(is);
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                    // Returns null on a failed load, discarding any keys already read, and
                    // filePath stays unset.
                    return props;
                }
                // Assigns the field here as well; the constructor then stores the same object
                // again.
                properties = props = tempProps;
                filePath = file;
            }
        }

        return props;
    }

    public String getValue(String key) {
        return properties == null ? null : properties.getProperty(key);
    }
}
