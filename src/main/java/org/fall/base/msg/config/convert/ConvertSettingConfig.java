/*
 * Keeps the conversion settings in a single instance built when the class is initialized, and
 * exposes the pool size, the extension lists that choose a conversion, and the command patterns.
 * The pool size and lists are parsed from the stored text on every call, so each call returns a
 * new list; the commands come back as stored, or null when their key is absent.
 */
package org.fall.base.msg.config.convert;

import cn.com.zalneza.fall.utils.BasicParserUtils;
import cn.com.zalneza.fall.utils.StringUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 转码设置, read once from /properties/convert.setting.properties. The commands are MessageFormat
 * patterns: {0} is the input path and {1} the output path.
 */
public class ConvertSettingConfig {

    /**
     * Built during class initialization, so the file has been read before the first getInstance
     * returns.
     */
    private static ConvertSettingConfig instance = new ConvertSettingConfig();

    private Properties props = new Properties();

    private ConvertSettingConfig() {
        try (InputStream ins = getClass().getResourceAsStream("/properties/convert.setting.properties")) {
            props.load(ins);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static ConvertSettingConfig getInstance() {
        return instance;
    }

    /** 线程池大小 */
    public int getPoolNum() {
        return BasicParserUtils.parseInt(props.getProperty("poolNum"), 2);
    }

    /** 需要转为SWF的文档扩展名(小写) */
    public List<String> getDocExtensions() {
        return getExtensions("docExtensions");
    }

    /** 需要转为MP4的音视频扩展名(小写) */
    public List<String> getVideoAudioExtensions() {
        return getExtensions("videoAudioExtensions");
    }

    public String getDocCmd() {
        return props.getProperty("docCmd");
    }

    public String getDocCountPageCmd() {
        return props.getProperty("docCountPageCmd");
    }

    public String getVideoAudioCmd() {
        return props.getProperty("videoAudioCmd");
    }

    public String getVideoAudioImageCmd() {
        return props.getProperty("videoAudioImageCmd");
    }

    public String getVideoAudioInfoCmd() {
        return props.getProperty("videoAudioInfoCmd");
    }

    private List<String> getExtensions(String key) {
        List<String> extensions = new ArrayList<String>();
        // A missing key becomes "", which splitAndTrim turns into an empty array, so the result is
        // an empty list rather than null; for example " DOC, Pdf,,ppt " gives [doc, pdf, ppt].
        String[] values = StringUtils.splitAndTrim(props.getProperty(key, ""), ",");
        for (String value : values) {
            // Lowercased so callers can match against a lowercased file extension.
            extensions.add(value.toLowerCase());
        }
        return extensions;
    }
}
