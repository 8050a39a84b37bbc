/*
 * Checks an audio or video input and its conversion record, reads the media duration from a
 * configured probe command that prints JSON, and hands the MP4 conversion to FileConvertUtil.exec
 * as a VideoConvertThread. tryConvert2Mp4 marks the record converting, then writes either a failed
 * status or the duration as the total before submitting the job. captureImage and convert2Mp4 each
 * fill a configured command template with the input and output paths and run it. isConvertableFile
 * checks extensions against the configured list.
 */
package cn.com.zalneza.fall.convert.transcode;

import cn.com.zalneza.fall.convert.FileConvertUtil;
import cn.com.zalneza.fall.convert.thread.VideoConvertThread;
import cn.com.zalneza.fall.utils.CommandUtil;
import cn.com.zalneza.fall.utils.FileUtil;
import cn.com.zalneza.fall.utils.JsonUtil;
import cn.com.zalneza.fall.utils.NumberUtil;
import cn.com.zalneza.fall.utils.XMLUtil;

import com.google.gson.JsonObject;

import java.io.File;
import java.text.MessageFormat;
import java.util.List;

import org.fall.base.msg.config.convert.ConvertSettingConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VideoConvertUtil {

    final static Logger logger = LoggerFactory.getLogger(VideoConvertUtil.class);

    /**
     * Throws IllegalArgumentException for null or non-file input or a null output, and returns
     * silently if the record XML for outputFile is absent. The status is set to converting before
     * the probe runs, so an exception from the probe or the JSON parsing leaves the record at
     * converting.
     */
    public static void tryConvert2Mp4(File inputFile, File outputFile, File outputImgFile) throws Exception {
        if (inputFile == null) {
            throw new IllegalArgumentException("inputFile must not be null.");
        }
        
        if (!inputFile.isFile()) {
            throw new IllegalArgumentException("inputFile not exists.");
        }

        if (outputFile == null) {
            throw new IllegalArgumentException("outputFile must not be null.");
        }

        File xmlFile = FileConvertUtil.getXmlFile(outputFile);
        if (!FileUtil.isExists(xmlFile)) {
            logger.error("convert record xml file no exists.");
            return;
        }

        // 存放状态信息
        XMLUtil.updatNode(xmlFile, FileConvertUtil.XML_EL_STATUS, FileConvertUtil.STATUS_COVERTING);
        
        
        String cmd = ConvertSettingConfig.getInstance().getVideoAudioInfoCmd();
        cmd = MessageFormat.format(cmd, inputFile.getAbsolutePath());

        StringBuffer videoInfoSb = CommandUtil.getInfo(cmd);
        JsonObject jobj = JsonUtil.parse(videoInfoSb.toString());
        if (jobj == null) {
            logger.debug("parse error when get the video info.[{}]", videoInfoSb.toString());
            throw new Exception("parse error when get the video info.");
        }

        // Expects a top-level "format" object holding a "duration" entry; if either is absent,
        // Gson's get returns null and the chained call throws NullPointerException out of this
        // method.
        JsonObject jsonFormat = jobj.get("format").getAsJsonObject();
        String duration = jsonFormat.get("duration").getAsString();
        logger.debug("video duration:[{}]", duration);
        // An unparseable duration falls back to 0 and fails like any non-positive one. For example
        // "12.5" parses to 12.5, passes the check, and the original string "12.5" is stored as the
        // total.
        double durationD = NumberUtil.parseDouble(duration, 0);
        if (durationD <= 0) {
            logger.warn("Video duration must greater than 0");
            XMLUtil.updatNode(xmlFile, FileConvertUtil.XML_EL_STATUS, FileConvertUtil.STATUS_FAIL);
            return;
        } else {
            // 存放时长
            XMLUtil.updatNode(xmlFile, FileConvertUtil.XML_EL_TOTAL, duration);
        }
        // The submitted job carries outputImgFile; this method never captures an image itself.
        FileConvertUtil.exec.execute(new VideoConvertThread(inputFile, outputFile, outputImgFile, xmlFile));
    }
    
    /**
     * A missing input or null output just returns without touching any record. The static
     * synchronized methods of this class share one class lock, so a capture and a convert2Mp4
     * never run at the same time.
     */
    public static synchronized void captureImage(File inputFile, File outputImageFile) throws Exception {
        if (!FileUtil.isExists(inputFile)) {
            logger.debug("inputFile no exists.");
            return;
        }

        if (outputImageFile == null) {
            logger.debug("outputImageFile must not be null.");
            return;
        }

        String cmd = ConvertSettingConfig.getInstance().getVideoAudioImageCmd();
        cmd = MessageFormat.format(cmd, inputFile.getAbsolutePath(), outputImageFile.getAbsolutePath());
        // Uses the single-argument exec, unlike convert2Mp4, so no input or record file is passed
        // along.
        CommandUtil.exec(cmd);
    }
    
    /**
     * Sets the record to failed instead of throwing for a missing input or null output; the
     * template takes the input path as {0} and the output path as {1}.
     */
    public static synchronized void convert2Mp4(File inputFile, File outputFile, File xmlFile) throws Exception {
        if (!FileUtil.isExists(inputFile)) {
            logger.debug("inputFile no exists.");
            XMLUtil.updatNode(xmlFile, FileConvertUtil.XML_EL_STATUS, FileConvertUtil.STATUS_FAIL);
            return;
        }

        if (outputFile == null) {
            logger.debug("outputFile must not be null.");
            XMLUtil.updatNode(xmlFile, FileConvertUtil.XML_EL_STATUS, FileConvertUtil.STATUS_FAIL);
            return;
        }

        String cmd = ConvertSettingConfig.getInstance().getVideoAudioCmd();
        cmd = MessageFormat.format(cmd, inputFile.getAbsolutePath(), outputFile.getAbsolutePath());
        CommandUtil.exec(cmd, inputFile, xmlFile);
    }

    /**
     * 判断是否是需要转码的音视频文件
     * @param filename 文件
     * @return 是否
     */
    public static boolean isConvertableFile(String filename) {
        boolean isConvertable = false;
        try {
            // Follows the same rules as the document check: the lowercased extension must appear
            // verbatim in the configured list, and any exception gives false.
            String fileExtension = FileUtil.getFileExtension(filename).toLowerCase();
            List<String> videoAudioExtensions = ConvertSettingConfig.getInstance().getVideoAudioExtensions();
            if (videoAudioExtensions.contains(fileExtension)) {
                isConvertable = true;
            }
        } catch (Exception ex) {
            isConvertable = false;
        }
        return isConvertable;
    }

    /**
     * 判断是否是需要转码的音视频文件
     * @param inputFile 输入源文件
     * @return 是否
     */
    public static boolean isConvertableFile(File inputFile) {
        // A null inputFile throws NullPointerException here.
        return isConvertableFile(inputFile.getName());
    }
}
