/*
 * Runnable that converts one video: when an image file is given, it first captures a still into it
 * through VideoConvertUtil.captureImage, then calls VideoConvertUtil.convert2Mp4 with the input,
 * output and XML record. An exception from either step sets the record's status to 3 (fail), so a
 * failed capture also skips the conversion; a failure writing that status is only logged.
 */
package cn.com.zalneza.fall.convert.thread;

import cn.com.zalneza.fall.convert.FileConvertUtil;
import cn.com.zalneza.fall.convert.transcode.VideoConvertUtil;
import cn.com.zalneza.fall.utils.XMLUtil;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 视频转码线程类
 */
public class VideoConvertThread implements Runnable {
	
	/** 日志记录器*/
	final static Logger logger = LoggerFactory.getLogger(VideoConvertThread.class);
	/** 转码输入文件地址*/
	private File inputFile;
	/** 转码输出文件地址*/
	private File outputFile;
	/** 转码后截图文件地址*/
	private File outputImageFile;
	/** 转码文件信息记录文件地址*/
	private File xmlFile;
	
	/**
	 * @param inputFile 输入文件地址
	 * @param outputFile 输出文件地址
	 * @param outputImageFile 截图文件地址
	 * @param xmlFile 转码文件信息记录文件地址
	 */
	public VideoConvertThread(File inputFile, File outputFile, File outputImageFile, File xmlFile){
		this.inputFile  		= inputFile;
		this.outputFile 		= outputFile;
		this.outputImageFile 	= outputImageFile;
		this.xmlFile			= xmlFile;
	}

	@Override
	public void run() {
		// Locking on the instance keeps two threads running the same object from transcoding at
		// once.
		synchronized (this) {
			logger.debug("video transcode start[{}].", inputFile.getAbsolutePath());
			try {
				// A null image file skips the capture and goes straight to conversion.
				if(outputImageFile!=null){
					// 对视频文件截图
					VideoConvertUtil.captureImage(inputFile, outputImageFile);
				}
				
				// 对视频进行转码
				VideoConvertUtil.convert2Mp4(inputFile, outputFile, xmlFile);
			} catch (Exception e) {
				logger.error("video transcode occur exception[{}].", inputFile.getAbsolutePath());
				logger.error("detail exception:", e);
				try{
					XMLUtil.updatNode(xmlFile, FileConvertUtil.XML_EL_STATUS, FileConvertUtil.STATUS_FAIL);
				}catch(Exception e1){
					logger.error("update xml exception:", e1);
				}
			}finally{
				logger.debug("video transcode end[{}].", inputFile.getAbsolutePath());
			}
		}
	}
}
