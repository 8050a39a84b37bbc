/*
 * Streams a file to an HTTP response as an uncached binary download, optionally adding an
 * attachment Content-Disposition header. The file name in that header is encoded according to the
 * request's User-Agent. Instances come from create() and can be tuned by chaining setters for the
 * charset and copy buffer size before download() is called.
 */
package cn.com.zalneza.fall.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 封装了下载功能
 *
 */
public class DownloadHelper {

	static final Logger logger = LoggerFactory.getLogger(DownloadHelper.class);

	/**
	 * Charset used to encode the file name; setEncode only replaces it with a name the JVM
	 * supports.
	 */
	private String encode = "UTF-8";
	private int byteLength = 1024;

	private DownloadHelper() {
	}

	public static DownloadHelper create() {
		return new DownloadHelper();
	}

	/**
	 * 下载文件
	 * 
	 * @param request
	 * @param response
	 * @param downloadFile
	 *            实际下载的文件(相对路径或绝对路径)
	 * @param realName
	 *            用户看到的下载文件(文件名包括下载的扩展名)
	 * @param attachment
	 *            是否以附件形式下载
	 * @throws Exception
	 */
	public void download(HttpServletRequest request, HttpServletResponse response, File downloadFile, String realName,
			boolean attachment) throws Exception {
		response.setContentType("application/octet-stream");
		response.setHeader("Cache-Control", "no-cache");
		response.setHeader("Pragma", "no-cache");
		response.setHeader("Expires", "-1");
		// File.length returns 0 for a file that does not exist, so the header is set even before
		// opening the stream fails.
		response.setHeader("Content-Length", String.valueOf(downloadFile.length()));

		if (attachment) {
			realName = realName.replaceAll(" ", "*");
			// 根据浏览器类型对文件名编码
			String fileName = this.encodeFileName(request, realName);
			fileName = fileName.replaceAll("\\*", " ");
			response.setHeader("Content-Disposition", String.format("attachment;filename=\"%s\"", fileName));
		}

		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		try {
			// 写缓冲区
			bis = new BufferedInputStream(new FileInputStream(downloadFile));
			// The buffer size follows byteLength, which setByteLength keeps positive.
			byte[] b = new byte[byteLength];
			int length = -1;
			// 刷新到浏览器
			bos = new BufferedOutputStream(response.getOutputStream());
			while ((length = bis.read(b)) != -1) {
				bos.write(b, 0, length);
			}
			bos.flush();
		} catch (Exception e) {
			logger.error("file download occur exception:{}", e.getMessage(), e);
			// Rethrown after logging so the caller still sees the failure; the finally block
			// closes both streams either way.
			throw e;
		} finally {
			// 关闭流
			if (bis != null)
				bis.close();
			if (bos != null)
				bos.close();
		}

	}

	private String encodeFileName(HttpServletRequest req, String realName) throws UnsupportedEncodingException {
		String result = null;
		// IE, Titanium or a missing User-Agent get percent-encoding ("é" becomes "%C3%A9"); other
		// clients get the charset bytes reinterpreted one per char as ISO-8859-1, so the header
		// carries them unchanged.
		if (isIEBrowser(req) || isSmartDevice(req)) {
			result = URLEncoder.encode(realName, encode);
		} else {
			result = new String(realName.getBytes(encode), "ISO-8859-1");
		}
		return result;
	}

	/**
	 * 判断是否为IE浏览器
	 * 
	 * @param req
	 * @return
	 */
	private boolean isIEBrowser(HttpServletRequest req) {
		String userAgent = req.getHeader("User-Agent");
		// Starts true, so a request without a User-Agent is treated as IE.
		boolean isIE = true;
		if (userAgent != null && !userAgent.contains("MSIE") && !userAgent.toLowerCase().contains("trident")) {
			// firefox/chrome
			isIE = false;
		}
		return isIE;
	}

	/**
	 * 判断是否为移动设备
	 * 
	 * @param req
	 * @return
	 */
	private boolean isSmartDevice(HttpServletRequest req) {
		String userAgent = req.getHeader("User-Agent");
		boolean res = false;
		if (userAgent != null && userAgent.contains("Titanium")) {
			res = true;
		}
		return res;
	}

	/*******************************************************************************************
	 * 
	 * getter and setter
	 * 
	 ******************************************************************************************* 
	 */

	public String getEncode() {
		return encode;
	}

	public DownloadHelper setEncode(String encode) {
		boolean isValidEncode;
		try {
			// Charset.isSupported throws for null or illegal names; the catch keeps the current
			// charset instead.
			isValidEncode = Charset.isSupported(encode);
		} catch (Exception ex) {
			isValidEncode = false;
		}

		if (isValidEncode) {
			this.encode = encode;
			logger.debug("set charset[{}].", encode);
		} else {
			logger.debug("use default charset[{}].", this.encode);
		}

		return this;
	}

	public int getByteLength() {
		return byteLength;
	}

	public DownloadHelper setByteLength(int byteLength) {
		// Zero or negative sizes are ignored and the previous size stays.
		if (byteLength > 0) {
			this.byteLength = byteLength;
			logger.debug("set byteLength[{}].", String.valueOf(byteLength));
		} else {
			logger.debug("use default byteLength[{}].", String.valueOf(this.byteLength));
		}

		return this;
	}

}
