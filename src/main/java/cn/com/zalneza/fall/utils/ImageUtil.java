/*
 * Reads files into byte arrays and writes resized PNG copies of an uploaded image, one per size
 * entry in a Properties set whose key ends with a given suffix. The three public convert methods
 * differ only in that suffix. Each matching entry produces one PNG plus a fileinfo.properties
 * holding the original name and content type.
 */
package cn.com.zalneza.fall.utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class ImageUtil {
    
    
	public static byte[] getBytes(String filePath) {
		// Reads in 1000-byte chunks into a growing buffer; a missing or unreadable file prints the
		// stack trace and returns null rather than throwing.
		byte[] buffer = null;
		File file = new File(filePath);
		try (FileInputStream fis = new FileInputStream(file)) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream(1000);
			byte[] b = new byte[1000];
			int n;
			while ((n = fis.read(b)) != -1) {
				bos.write(b, 0, n);
			}
			bos.close();
			buffer = bos.toByteArray();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return buffer;
	}
	
	
	public static void convertComboImages(File srcImg, String contentType, String name, 
			File destBasePath, Properties imgProps) throws IOException {
		convertImages(srcImg, contentType, name, destBasePath, imgProps, ".combo.size");
	}
	
	public static void convertContentImages(File srcImg, String contentType, String name,
			File destBasePath, Properties imgProps) throws IOException {
		convertImages(srcImg, contentType, name, destBasePath, imgProps, ".content.size");
	}
	
	public static void convertUserImages(File srcImg, String contentType, String name, 
			File destBasePath, Properties imgProps) throws IOException {
	    convertImages(srcImg, contentType, name, destBasePath, imgProps, ".user.size");
	}
	
	private static void convertImages(File srcImg, String contentType, String name, File destBasePath,
			Properties imgProps, String includeKeySuffix) throws IOException {
		Set imgSet = imgProps.entrySet();
		
		Iterator setIt = imgSet.iterator();
		while(setIt.hasNext()) {
			String filename;
			
			Map.Entry entry = (Map.Entry)setIt.next();
			String key = (String)entry.getKey();
			if (!key.endsWith(includeKeySuffix))
				continue;
				
			String value = (String)entry.getValue();
			
			// 尺寸格式：宽x高，或单个数值表示正方形
			String[] size = value.split("x");
			// A value 100x80 gives 100 by 80, 64 gives 64 by 64, and x splits into no parts and
			// falls back to 150 by 150; non-numeric parts throw NumberFormatException out of the
			// loop, leaving files already written for earlier keys.
			int width = 0, height = 0;
			if (size.length >= 2) {
				width = Integer.parseInt(size[0]);
				height = Integer.parseInt(size[1]);
			} else if (size.length == 1) {
				width = height = Integer.parseInt(size[0]);
			} else {
				width = height = 150;
			}
			
			destBasePath.mkdirs();
			// The file name is the key up to the suffix, so key small.user.size writes small.png;
			// fileinfo.properties is rewritten for every matching key with the same content.
			filename = key.substring(0, key.indexOf(includeKeySuffix));
			File destFile = new File(destBasePath, filename + ".png");
			ImageResizer.resizeImage(srcImg, destFile, width, height);
			Properties props = new Properties();
			props.put("fileName", name);
			props.put("contentType", contentType);
			FileUtil.savePropertyFile(props, new File(destBasePath, "fileinfo.properties"));
		}
	}
}
