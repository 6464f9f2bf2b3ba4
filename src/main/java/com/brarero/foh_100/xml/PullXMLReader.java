/*
 * Parses a firmware index with an XmlPullParser into one FirmwareInfo per firmware element. The
 * loop looks only at start tags: a firmware tag appends a new entry, and the child tags after it
 * fill in the most recent entry. A firmware element with no children still yields an entry with
 * empty fields. Any exception returns null rather than a partial list.
 */
package com.brarero.foh_100.xml;

import android.util.Xml;

import com.brarero.foh_100.model.upgrade.FirmwareInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The firmware index: {@code <firmwares><firmware><type/><name/><url/><md5/><log/></firmware>...}.
 */
public class PullXMLReader {

    /** The images of the index; null when it cannot be read. */
    public static List<FirmwareInfo> readFirmwareXML(InputStream in) {
        if (in == null) {
            return null;
        }
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "UTF-8");
            List<FirmwareInfo> list = new ArrayList<>();
            // Stays null until the first firmware tag, so child tags that come before it are
            // skipped.
            FirmwareInfo info = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String tag = parser.getName();
                if ("firmware".equals(tag)) {
                    info = new FirmwareInfo();
                    list.add(info);
                } else if (info != null && "type".equals(tag)) {
                    // nextText returns the element's text and moves the parser to its end tag. If
                    // a child tag repeats within one firmware, the later value overwrites the
                    // earlier one.
                    info.setType(parser.nextText().trim());
                } else if (info != null && "name".equals(tag)) {
                    info.setName(parser.nextText().trim());
                } else if (info != null && "url".equals(tag)) {
                    info.setUrl(parser.nextText().trim());
                } else if (info != null && "md5".equals(tag)) {
                    info.setMd5(parser.nextText().trim());
                } else if (info != null && "log".equals(tag)) {
                    info.setLog(parser.nextText().trim());
                }
            }
            // The stream is closed here only when parsing succeeds.
            in.close();
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
