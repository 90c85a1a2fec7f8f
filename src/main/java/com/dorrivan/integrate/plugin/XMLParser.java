/*
 * Builds the plugin list from one asset file with a pull parser. A plugin start tag opens a new
 * PluginBean, each param tag inside it adds a name and a value, and the plugin end tag appends the
 * bean to the list. A read or parse error is logged, and the plugins completed before the error
 * are still returned.
 */
package com.dorrivan.integrate.plugin;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads assets/dyb_plugin_config.xml:
 * &lt;plugins&gt;&lt;plugin class="..."&gt;&lt;param name="..." value="..."/&gt;&lt;/plugin&gt;&lt;/plugins&gt;
 */
public class XMLParser {

    private static final String CONFIG_FILE = "dyb_plugin_config.xml";

    /**
     * The plugins in file order; an empty list, never null, when the file is missing.
     */
    public static List<PluginBean> getPluginConfig(Context context) {
        List<PluginBean> plugins = new ArrayList<>();
        InputStream in = null;
        try {
            in = context.getAssets().open(CONFIG_FILE);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            PluginBean bean = null;
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    // A nested plugin tag replaces the open bean, so the outer bean is lost.
                    if ("plugin".equals(parser.getName())) {
                        bean = new PluginBean();
                        bean.setClassName(parser.getAttributeValue(null, "class"));
                    } else if ("param".equals(parser.getName()) && bean != null) {
                        // A param outside any plugin is skipped. A repeated name keeps the last
                        // value, and missing attributes are stored as null.
                        bean.getParams().put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
                    }
                } else if (event == XmlPullParser.END_TAG && "plugin".equals(parser.getName()) && bean != null) {
                    plugins.add(bean);
                    bean = null;
                }
                event = parser.next();
            }
        } catch (IOException | XmlPullParserException e) {
            Log.i("DYB_SDK", "plugin config: " + e.getMessage());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
        return plugins;
    }
}
