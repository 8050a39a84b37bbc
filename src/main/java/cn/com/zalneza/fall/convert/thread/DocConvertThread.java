/*
 * Runnable that performs one document conversion by passing the input, output and XML record to
 * DocConvertUtil.pdf2swf. On any exception it sets the record's status to 3 (fail), and a failure
 * writing that status is only logged.
 */
package cn.com.zalneza.fall.convert.thread;

import cn.com.zalneza.fall.convert.FileConvertUtil;
import cn.com.zalneza.fall.convert.transcode.DocConvertUtil;
import cn.com.zalneza.fall.utils.XMLUtil;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 文档转码进程类
 */
public class DocConvertThread implements Runnable {
	/** 日志记录器*/
	final static Logger logger = LoggerFactory.getLogger(DocConvertThread.class);
	private File inputFile;
	private File outputFile;
	private File xmlFile;
	
	public DocConvertThread(File inputFile, File outputFile, File xmlFile){
		this.inputFile  = inputFile;
		this.outputFile = outputFile;
		this.xmlFile    = xmlFile;
	}
	
	@Override
	public void run() {
		// Locking on the instance keeps two threads running the same object from converting at
		// once.
		synchronized (this) {
			logger.debug("doc transcode start[{}].", inputFile.getAbsolutePath());
			try {
				DocConvertUtil.pdf2swf(inputFile, outputFile, xmlFile);
			} catch (Exception e) {
				logger.error("doc transcode occur exception[{}].", inputFile.getAbsolutePath());
				logger.error("detail exception:", e);
				try{
					XMLUtil.updatNode(xmlFile, FileConvertUtil.XML_EL_STATUS, FileConvertUtil.STATUS_FAIL);
				}catch(Exception e1){
					logger.error("update xml exception:", e1);
				}
			}finally{
				logger.debug("doc transcode end[{}].", inputFile.getAbsolutePath());
			}
		}
	}

}
