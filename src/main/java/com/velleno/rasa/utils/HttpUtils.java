/*
 * Parses a raw HTTP response held as one string. getHeadLine takes the status line, and
 * getResponseCode reads the three digits after its first space. getResponseXML cuts out the body
 * between the blank line after the headers and the last newline. getHttpXmlInfo parses that body
 * with dom4j to get the root element name. The remaining helpers check text for a tag or the word
 * invalid and replace nulls and negatives with defaults.
 */
package com.velleno.rasa.utils;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringReader;

import org.dom4j.DocumentException;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class HttpUtils {

    public static final int HTTP_200 = 200;
    public static final int HTTP_401 = 401;
    public static final int HTTP_404 = 404;

    /**
     * 将字符串转换成输入流的方式
     */
    public static InputStream str2Is(String str) {
        // The bytes use the platform default charset.
        InputStream is = new ByteArrayInputStream(str.getBytes());
        return is;
    }

    /**
     * 根据在http应答中的第一行数字，来判断http应答是否正确返回，或者产生错误
     *
     * @param str
     * @return
     */
    public static int getResponseCode(String str) {
        String head = getHeadLine(str);
        if (head == null || head.length() == 0) {
            return -1;
        }

        head = head.trim();
        // e.g. "HTTP/1.1 401 Unauthorized" gives iSt 9, iEn 12 and code 401. A line with no space
        // gives -1, and non-digits there make parseInt throw NumberFormatException.
        int iSt = head.indexOf(" ") + 1;
        if (iSt == 0) {
            return -1;
        }
        int iEn = iSt + 3;
        // A short tail such as "HTTP/1.1 20" is cut to what is there, giving 20.
        if (iEn > head.length()) {
            iEn = head.length();
        }

        return Integer.parseInt(head.substring(iSt, iEn));
    }

    /**
     * 获取http应答的第一行字符串
     *
     * @param str
     * @return
     */
    public static String getHeadLine(String str) {
        // Empty when there is no newline or the text starts with one; a \r before the newline
        // stays, and the trim in getResponseCode removes it.
        int iSt = str.indexOf("\n");
        if (iSt <= 0) {
            return "";
        }

        return str.substring(0, iSt);
    }

    /**
     * 提取返回包里面的xml内容
     *
     * @param str
     * @return
     */
    public static String getResponseXML(String str) {
        // e.g. "H\r\n\r\n<a/>\n" gives iSt 1 and iEn 9, so the result is "<a/>". Text after the
        // last newline is dropped, and an empty body gives an empty string.
        int iSt = str.indexOf("\r\n\r\n");
        int iEn = str.lastIndexOf("\n");
        if (iSt <= 0 || iEn <= 0 || iSt + 4 > iEn) {
            return "";
        }

        return str.substring(iSt + 4, iEn);
    }

    /**
     * 获取xml第一个tag标签
     *
     * @param xml
     * @return
     */
    public static String getHttpXmlInfo(String xml) {
        // 这里首先读取xml里面Response topxml
        SAXReader reader = new SAXReader();
        // 不解析外部实体
        reader.setEntityResolver(new EntityResolver() {
            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                // Every external entity resolves to empty input, so a DOCTYPE reference
                // contributes nothing to the parse.
                return new InputSource(new StringReader(""));
            }
        });
        InputStream is = str2Is(xml);
        String topxml = xml;
        // 读取xml
        try {
            org.dom4j.Document doc = reader.read(is);
            // 这里读取整个xml 的根
            org.dom4j.Element elem = doc.getRootElement();
            topxml = elem.getName();
        } catch (DocumentException e) {
            e.printStackTrace();
            // Text that fails to parse gives null, while success gives the root name, e.g.
            // "<Response>...</Response>" gives "Response".
            topxml = null;
        }

        return topxml;
    }


    /**
     * Plain substring test; null for either argument gives false.
     */
    public static boolean compareXmlAndTag(String xml, String tag) {
        if (xml == null || tag == null) {
            return false;
        }
        return xml.contains(tag);

    }

    /**
     * 返回内容包含 invalid 时视为鉴权错误，返回false
     *
     * @return
     */
    public static boolean checkInvalid(String s) {
        // Null or empty text counts as valid. Only text containing the lowercase word invalid
        // returns false, so "Invalid" passes.
        if (s == null || s.length() <= 0) {
            return true;
        }

        if (s.contains("invalid")) {
            return false;
        }

        return true;
    }

    public static void handleCode(Context context, String code) {
    }

    /**
     * Negative values become 0, e.g. -1 gives 0; null strings become "".
     */
    public static int defaultValue(int value) {
        return value < 0 ? 0 : value;
    }

    public static String defaultValue(String str) {
        return null == str ? "" : str;
    }
}
