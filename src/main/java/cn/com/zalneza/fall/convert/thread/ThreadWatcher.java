/*
 * Drains a child process's standard output on its own thread and, when built with an input file
 * and XML record, turns each line into a progress percentage stored in that record. run reads
 * lines as UTF-8, optionally collects them in result, and kills the process after more than 200
 * lines containing "Error". It passes every line to getConvertPercent, which picks the PDF or
 * video parser by asking DocConvertUtil and then VideoConvertUtil whether they accept the input.
 * When the stream ends, a final null line settles status as success or fail, and any exception
 * while reading or parsing writes status 3.
 */
package cn.com.zalneza.fall.convert.thread;

import cn.com.zalneza.fall.convert.FileConvertUtil;
import cn.com.zalneza.fall.convert.transcode.DocConvertUtil;
import cn.com.zalneza.fall.convert.transcode.VideoConvertUtil;
import cn.com.zalneza.fall.utils.StringUtils;
import cn.com.zalneza.fall.utils.XMLUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * 线程监听类
 */
public class ThreadWatcher extends Thread {
	final static Logger logger = LoggerFactory.getLogger(ThreadWatcher.class);
	/** 子进程*/
	private Process process;
	/** 记录线程运行完毕*/
	private boolean over;
	/** 是否需要记录子进程的执行结果*/
	private boolean needResult = false;
	/** 记录结果*/
	private StringBuffer result;
	/** 是否追加换行符*/
	private boolean appendLineSeparator = false;
	/** 记录转码文件的属性信息记录文件*/
	private File xmlFile;
	/** 转码文件*/
	private File inputFile;
	
	/**
	 * With only a process there is no XML record, so lines are just read, logged and optionally
	 * collected.
	 */
	public ThreadWatcher(Process process) {
		this.process = process;
		over = false;
	}
	
	public ThreadWatcher(Process process, File inputFile, File xmlFile){
		this.process = process;
		over = false;
		this.xmlFile = xmlFile;
		this.inputFile = inputFile;
	}

	@Override
	public void run() {
		BufferedReader br = null;
		try {
			if (process == null){
				return;
			}
			// A fresh buffer is set on each run, so getResult returns null until run starts.
			setResult(new StringBuffer());
			br = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
			String lineSeparator = null;
			if (appendLineSeparator) {
				lineSeparator = System.getProperty("line.separator", "\r\n");
			}
			// 获取转码错误次数
			int errorCount = 0;
			String line = null;
			do{
				// over is checked only before each outer pass; the inner loop keeps reading until
				// end of stream.
				if (process == null || over) {
					return;
				}
				line = br.readLine();
				while(line != null) {
					logger.debug("[ThreadWatcher][run] line=[{}]", line);
					if (isNeedResult()) {
						getResult().append(line);
						if (appendLineSeparator) {
							getResult().append(lineSeparator);
						}
					}
					if(xmlFile != null && inputFile != null){
						if(line.contains("Error")){
							errorCount++;
							// The process is destroyed once the count reaches 201; reading carries
							// on until the stream ends.
							if(errorCount > 200){
								process.destroy();
							}
						}
						// 获取转码进度并写入文件xml中
						getConvertPercent(line, inputFile, xmlFile);
					}
					line = br.readLine();
					// End of stream is passed on as a null line so the parser can mark the
					// conversion finished.
					if(line == null && inputFile != null && xmlFile != null){
						getConvertPercent(line, inputFile, xmlFile);
					}
				}
			}while(line != null);
		} catch (Exception e) {
			logger.error("[ThreadWatcher][run] occur exception:", e);
			// 转码失败时，在xml文件中写入转码失败状态
			if(xmlFile != null){
				try {
					XMLUtil.updatNode(xmlFile, FileConvertUtil.XML_EL_STATUS, FileConvertUtil.STATUS_FAIL);
				} catch (Exception e1) {
					logger.error("[ThreadWatcher][run] update xml sataus occur exception:", e1);
				}
			}
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					logger.error("[ThreadWatcher][run] close reader occur exception:", e);
				}
			}
		}
	}

	/**
	 * 获取转码文件的转码进度并写入到XML文件中。
	 * @param line
	 * @param inputFile
	 * @throws Exception 
	 */
	private void getConvertPercent(String line, File inputFile, File xmlFile) throws Exception{
		if(inputFile == null || xmlFile == null){
			return;
		}
		if(DocConvertUtil.isConvertableFile(inputFile)){
			getPDF2SwfConvertPercent(line, xmlFile);
		}else if(VideoConvertUtil.isConvertableFile(inputFile)){
			getVideo2MP4ConvertPercent(line, xmlFile);
		}
	}
	
	/**
	 * PDF转SWF文件转码时获取进度
	 * @param line
	 * @param xmlFile
	 * @throws Exception 
	 */
	private void getPDF2SwfConvertPercent(String line, File xmlFile) throws Exception{
		if(xmlFile == null){
			return;
		}
		Document doc = XMLUtil.getXMLFileDocument(xmlFile);
		Element root = doc.getDocumentElement();
		// 获取PDF文档总页数
		String pageCount = XMLUtil.getElementValue(root, FileConvertUtil.XML_EL_TOTAL);
		// Without a recorded page count (blank or still -1), neither progress nor a final status
		// is written.
		if(StringUtils.isBlank(pageCount) || "-1".equals(pageCount)){
			return;
		}
		// At end of stream, success (status 2, percent 100) is written only if status is 1 and
		// percent was set to a number; otherwise status becomes 3.
		if(line == null){
			String percent = XMLUtil.getElementValue(root, FileConvertUtil.XML_EL_PERCENT);
			String status = XMLUtil.getElementValue(root, FileConvertUtil.XML_EL_STATUS);
			if(FileConvertUtil.STATUS_COVERTING.equals(status) &&
					!"null".equalsIgnoreCase(percent) && !"-1".equals(percent)){
				XMLUtil.updatNode(xmlFile, FileConvertUtil.XML_EL_STATUS, FileConvertUtil.STATUS_SUCCESS);
				XMLUtil.updatNode(xmlFile, FileConvertUtil.XML_EL_PERCENT, "100");
				logger.info("[PDF_percentComplete=100%]");
			} else {
				XMLUtil.updatNode(xmlFile, FileConvertUtil.XML_EL_STATUS, FileConvertUtil.STATUS_FAIL);
			}
			return;
		}
		String[] arr = StringUtils.splitAndTrim(line, " ");
		int length = arr != null ? arr.length : 0;
		if(length <= 0){
			return;
		}
		String tmpStr = null;
		// Takes the token after the first token containing "page"; if that token is the last one,
		// tmpStr stays null.
		for(int i=0; i<length; i++){
			if(arr[i].contains("page")){
				if((i+1) <= (arr.length -1)){
					tmpStr = arr[i+1];
				}
				break;
			}
		}
		if(!StringUtils.strReg(StringUtils.trimOrNull(tmpStr), "^\\d+$")){
			return;
		}
		// Adding 0.01 to both keeps the divisor above zero; page 3 of 10 gives floor(3.01 / 10.01
		// * 100) = 30, and page 10 of 10 gives 100.
		double currentPage = Double.parseDouble(tmpStr) + 0.01;
		double countPages  = Double.parseDouble(pageCount) + 0.01;
		int percentComplete = (int) Math.floor(currentPage / countPages * 100);
		// 将百分比写入XML文件中
		XMLUtil.updatNode(xmlFile, FileConvertUtil.XML_EL_PERCENT, String.valueOf(percentComplete));
		logger.info("[PDF_percentComplete={}]", percentComplete);
	}
	
	/**
	 * 视频文件转码时获取转码进度
	 * @param line
	 * @param xmlFile
	 * @throws Exception
	 */
	private void getVideo2MP4ConvertPercent(String line, File xmlFile) throws Exception{
		if(xmlFile == null){
			return;
		}
		Document doc = XMLUtil.getXMLFileDocument(xmlFile);
		Element root = doc.getDocumentElement();
		// 获取视频的时长
		String duration = XMLUtil.getElementValue(root, FileConvertUtil.XML_EL_TOTAL);
		if(StringUtils.isBlank(duration) || "-1".equals(duration)){
			return;
		}
		if(line == null){
			String percent = XMLUtil.getElementValue(root, FileConvertUtil.XML_EL_PERCENT);
			String status = XMLUtil.getElementValue(root, FileConvertUtil.XML_EL_STATUS);
			if(FileConvertUtil.STATUS_COVERTING.equals(status) &&
					!"null".equalsIgnoreCase(percent) && !"-1".equals(percent)){
				XMLUtil.updatNode(xmlFile, FileConvertUtil.XML_EL_STATUS, FileConvertUtil.STATUS_SUCCESS);
				XMLUtil.updatNode(xmlFile, FileConvertUtil.XML_EL_PERCENT, "100");
				logger.info("[PDF_percentComplete=100%]");
			} else {
				XMLUtil.updatNode(xmlFile, FileConvertUtil.XML_EL_STATUS, FileConvertUtil.STATUS_FAIL);
			}
			return;
		}
		// For a line like "frame=100 fps=25 time=00:01:05.32 bitrate= 64.2kbits/s", splitting on
		// "=" makes "00:01:05.32 bitrate" the first piece containing "bitrate".
		String[] arr = StringUtils.splitAndTrim(line, "=");
		int length = arr != null ? arr.length : 0;
		if(length <= 0){
			return;
		}
		
		String tmpStr = null;
		for(int i=0; i<length; i++){
			if(arr[i].contains("bitrate")){
				tmpStr = arr[i];
				break;
			}
		}
		
		if(StringUtils.isBlank(tmpStr) || !tmpStr.contains(".")){
			return;
		}
		// Cutting at the first dot leaves "00:01:05"; a header line such as "Duration:
		// 00:02:10.00, bitrate: 800 kb/s" has no "=", so its single piece becomes "Duration:
		// 00:02:10" and is skipped below.
		tmpStr = tmpStr.substring(0, tmpStr.indexOf(".")).trim();
		
		if(tmpStr.contains("Duration")){
			return;
		}else{
			arr = StringUtils.splitAndTrim(tmpStr, ":");
			length = arr != null ? arr.length : 0;
			if(length != 3){
				return;
			}
			// Non-numeric parts make parseInt throw, which ends run's read loop and writes status
			// 3.
			int hours = Integer.parseInt(arr[0]);
			int minutes = Integer.parseInt(arr[1]);
			int seconds = Integer.parseInt(arr[2]);
			// 00:01:05 becomes 65.01 seconds; against a duration of 130 (130.01) that gives
			// floor(50.003) = 50.
			double time = hours * 3600 + minutes * 60 + seconds + 0.01;
			double durationD = Double.parseDouble(duration) + 0.01;
			int percentComplete = (int) Math.floor(time / durationD * 100);
			XMLUtil.updatNode(xmlFile, FileConvertUtil.XML_EL_PERCENT, String.valueOf(percentComplete));
			logger.info("[MP4_percentComplete={}]", percentComplete);
		}
	}

	/**
	 * 设置等到结束
	 * 
	 * @param over
	 *            true:停止
	 */
	public void setOver(boolean over) {
		this.over = over;
	}

	/**
	 * 返回是否需要记录结果
	 * 
	 * @return true:需要; false:不需要
	 */
	public boolean isNeedResult() {
		return needResult;
	}

	/**
	 * 设置是否需要记录结果
	 * 
	 * @param needResult
	 *            true:需要; false:不需要
	 */
	public void setNeedResult(boolean needResult) {
		this.needResult = needResult;
	}

	/**
	 * 获取记录的结果
	 * 
	 * @return
	 */
	public StringBuffer getResult() {
		return result;
	}

	/**
	 * 设置需要记录的结果
	 * 
	 * @param result
	 */
	public void setResult(StringBuffer result) {
		this.result = result;
	}

	/**
	 * 设置是否追加换行符
	 * @param isAppendLineSeparator 是否追加换行符
	 */
	public void setAppendLineSeparator(boolean isAppendLineSeparator) {
		this.appendLineSeparator = isAppendLineSeparator;
	}
	
}
