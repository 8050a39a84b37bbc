/*
 * Sets up a per-file conversion record and routes a file to document or video transcoding.
 * tryConvert2OnlineFile creates outDir and its outfile subfolder. It then writes an XML record
 * holding fileId plus status, total and percent, the last three set to -1. If DocConvertUtil or
 * VideoConvertUtil accepts the file, it sets status to 0 and passes the input and output paths to
 * that class. Outputs and the record share one folder and are named by appending an extension to
 * the input name, which getXmlFile relies on to find the record from an output file.
 */
package cn.com.zalneza.fall.convert;

import cn.com.zalneza.fall.convert.transcode.DocConvertUtil;
import cn.com.zalneza.fall.convert.transcode.VideoConvertUtil;
import cn.com.zalneza.fall.utils.XMLUtil;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.fall.base.msg.config.convert.ConvertSettingConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 文件转码服务工具类
 * 
 */
public class FileConvertUtil {
	/** 日志记录器*/
	final static Logger logger = LoggerFactory.getLogger(FileConvertUtil.class);
	/**
	 * Name of the subfolder under outDir that holds both the converted outputs and the XML record.
	 */
	public static final String OUT_FILE 	= "outfile";
	public static final String DOC_OUT_FILE_EXTENSION	= "swf";
	public static final String VIDEO_OUT_FILE_EXTENSION = "mp4";
	/** 视频截图后缀名*/
	public static final String VIDEO_OUT_IMG_EXTENSION = "jpeg";
	public static final String XML_EL_STATUS	= "status";
	public static final String XML_EL_TOTAL 	= "total";
	public static final String XML_EL_PERCENT 	= "percent";
	/** 该文件不需要转码*/
	public static final String STATUS_NO_REQUIRE = "-1";
	/** 转码开始*/
	public static final String STATUS_START 	= "0";
	/** 转码中*/
	public static final String STATUS_COVERTING = "1";
	/** 转码成功*/
	public static final String STATUS_SUCCESS 	= "2";
	/** 转码失败*/
	public static final String STATUS_FAIL		= "3";
	
	private FileConvertUtil(){}
	
	/**线程池*/
	public static ExecutorService exec = Executors.newFixedThreadPool(ConvertSettingConfig.getInstance().getPoolNum());
	
	/**
	 * 判断给定的文件路径的文件是否需要在线转码处理，如果需要，则转码。
	 *
	 * @param inputFile 输入文件路径
	 * @param outDir 转码结果输出文件夹路径
	 * @throws Exception 
	 */
	public static void tryConvert2OnlineFile(String inputFile, String outDir) throws Exception {
		tryConvert2OnlineFile(new File(inputFile), new File(outDir));
	}
	
	/**
	 * 判断给定的文件是否需要在线转码处理，如果需要，则转码。
	 *
	 * @param inputFile 输入文件
	 * @param outDir 转码结果输出文件夹
	 * @throws Exception 
	 */
	public static void tryConvert2OnlineFile(File inputFile, File outDir) throws Exception {
		if (inputFile == null) {
			logger.debug("inputFile must not be null.");
			return;
		}
		if (!inputFile.isFile()) {
			logger.debug("inputFile[{}] not a file.", inputFile.getAbsolutePath());
			return;
		}
		if (outDir == null) {
			logger.debug("outDir must not be null.");
			return;
		}
		// 初始化结果文件夹及其子文件夹
		if(!outDir.exists()){
			outDir.mkdirs();
		}
		
		File outSubDir = new File(outDir, OUT_FILE);
		if(!outSubDir.exists()){
			outSubDir.mkdirs();
		}
		// 记录转码文件的属性信息
		String filename = inputFile.getName();
		File xmlFile = null;
		try {
			// Everything before the last dot, so "report.pdf" gives fileId "report"; a name with
			// no dot makes substring throw, which is logged and rethrown below before any
			// conversion starts.
			String fileId = filename.substring(0, filename.lastIndexOf("."));
			Document document = XMLUtil.createDocument("", "file", null);
			Element root = document.getDocumentElement();
			XMLUtil.makeChildElement(document, root, "fileId", fileId);
			XMLUtil.makeChildElement(document, root, XML_EL_STATUS, STATUS_NO_REQUIRE);
			XMLUtil.makeChildElement(document, root, XML_EL_TOTAL, STATUS_NO_REQUIRE);
			XMLUtil.makeChildElement(document, root, XML_EL_PERCENT, STATUS_NO_REQUIRE);
			// 将转码属性信息写入到XML文件中
			xmlFile = new File(outSubDir, filename + ".xml");
			XMLUtil.writeXmlFileWithUTF8(document, xmlFile);
		} catch (Exception e) {
			logger.error("create xml fail.", e);
			throw e;
		}
		try {
			// 判断给定的文件是否需要转码，如果需要，进行转码。
			File outFile = null;
			File outImgFile = null;
			// Document handling is tested first, so a file that both classes accept goes only to
			// the PDF-to-SWF path.
			if (DocConvertUtil.isConvertableFile(inputFile)) {
				// 将转码开始状态写入XML文件中
				XMLUtil.updatNode(xmlFile, XML_EL_STATUS, STATUS_START);
				outFile = new File(outSubDir, filename + "." + DOC_OUT_FILE_EXTENSION);
				DocConvertUtil.tryConvertPdf2Swf(inputFile, outFile);
			} else if (VideoConvertUtil.isConvertableFile(inputFile)) {
				// 将转码开始状态写入XML文件中
				XMLUtil.updatNode(xmlFile, XML_EL_STATUS, STATUS_START);
				outFile = new File(outSubDir, filename + "." + VIDEO_OUT_FILE_EXTENSION);
				outImgFile = new File(outSubDir, filename + "." + VIDEO_OUT_IMG_EXTENSION);
				VideoConvertUtil.tryConvert2Mp4(inputFile, outFile, outImgFile);
			} else {
				// 如果给定的文件即不需要PDF转SWF处理，也不需要视频转码MP4处理，则在输出文件中只需保存xml文件，不需要保存转码后的文件。
				logger.warn("inputFile[{}] does not require any transcoding.", inputFile.getAbsolutePath());
			}
		} catch (Exception e) {
			// Status becomes 3 here; if writing it fails, that exception leaves the method
			// instead.
			logger.error("convert fail.", e);
			// 将转码失败状态写入XML文件中
			XMLUtil.updatNode(xmlFile, XML_EL_STATUS, STATUS_FAIL);
		}
	}
	
	/**
	 * 获取转码后文件的xml属性信息文件
	 * @param outputFile
	 * @return
	 */
	public static File getXmlFile(File outputFile) {
		if (outputFile == null) {
			return null;
		}
		try {
			String outputFilename = outputFile.getName();
			// Stripping the last extension of "report.pdf.swf" yields "report.pdf", and appending
			// ".xml" names the record written beside it; a dotless name throws and the method
			// returns null.
			String fid = outputFilename.substring(0, outputFilename.lastIndexOf("."));
			String xmlName = fid + ".xml";
			File xmlFile = new File(outputFile.getParentFile(), xmlName);
			if (xmlFile.isFile()) {
				return xmlFile;
			} else {
				return null;
			}
		} catch (Exception e) {
			logger.error("get xml file from output file fail.", e);
			return null;
		}
	}
	
}
