/*
 * Wraps Gson to convert JSON text to Java objects and back, and to read int, string and boolean
 * fields from a JsonObject, including values reached by a slash-separated path. Most failures are
 * turned into a fallback result (null, 0, false or a caller default) instead of being thrown.
 * Blank input or a null type in json2JavaBean raises IllegalArgumentException.
 */
package cn.com.zalneza.fall.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Json工具类。
 * 
 * 
 */
public class JsonUtil {
	
	private static Logger logger = LoggerFactory.getLogger(JsonUtil.class);
	
	/**
	 * 将Json字符串转换为Java对象。
	 * @param jsonStr Json字符串
	 * @param type 转换类型
	 * @return
	 */
	static public <T> T json2JavaBean(String jsonStr, Type type) {
		if (StringUtils.isBlank(jsonStr))
			throw new IllegalArgumentException("Json string must not be blank.");
		if (type == null)
			throw new IllegalArgumentException("type must not be null");
		
		// Argument errors throw, but a parse or mapping failure is only logged and null is
		// returned.
		T javaBean = null;
		try {
			Gson json = new Gson();
			javaBean = json.fromJson(jsonStr, type);
		} catch(Exception ex) {
			logger.error("Json string parse fail.", ex);
		}
		
		return javaBean;
	}
	
	/**
	 * 将Json字符串转换为Java对象。
	 * @param jsonStr Json字符串
	 * @param classOfT 转换类型
	 * @return
	 */
	static public <T> T json2JavaBean(String jsonStr, Class<T> classOfT) {
		if (StringUtils.isBlank(jsonStr))
			throw new IllegalArgumentException("Json string must not be blank.");
		if (classOfT == null)
			throw new IllegalArgumentException("classOfT must not be null");
	
		T javaBean = null;
		try {
			Gson json = new Gson();
			javaBean = json.fromJson(jsonStr, classOfT);
		} catch(Exception ex) {
			logger.error("Json string parse fail.", ex);
		}
		
		return javaBean;
	}
	
	/**
	 * 解析Json字符串，将其转换为Json对象。
	 * @param jsonStr
	 * @return
	 */
	public static JsonObject parse(String jsonStr) {
		JsonObject jobj = null;
		try {
			JsonParser parser = new JsonParser();
			// getAsJsonObject throws for a non-object root, so an array such as [1,2] returns null
			// just like malformed text.
			jobj = parser.parse(jsonStr).getAsJsonObject();
		} catch (Exception e) {
			logger.warn("Json String parse failure.[{}]", e.getMessage());
		}
		return jobj;
	}
	
	/**
	 * 从文件中读入json字符串并解析。
	 * @param jsonFile 包含json字符串文件
	 * @return
	 * @throws IOException
	 */
	public static JsonObject parse(File jsonFile) throws IOException {
		JsonObject jobj = null;
		BufferedReader br = null;
		try {
			// FileReader decodes with the platform default charset, and lines are joined without
			// separators. Read and parse errors are logged and give null; br is nulled after the
			// early close so finally does not close it twice.
			br = new BufferedReader(new FileReader(jsonFile));
			StringBuffer sb = new StringBuffer();
			String line = null;
			while ((line=br.readLine()) != null) {
				sb.append(line);
			}
			
			br.close();
			br = null;
			
			JsonParser parser = new JsonParser();
			jobj = parser.parse(sb.toString()).getAsJsonObject();
		} catch (Exception e) {
			logger.warn("Json String parse failure.[{}]", e.getMessage());
		} finally {
			if (br != null)
				br.close();
		}
		return jobj;
	}
	
	public static int getIntFromJsonObj(JsonObject jobj, String key) {
		int value = 0;
		
		if (jobj == null) {
			return value;
		}
		
		try {
			// A missing key makes get return null and the call throw, so a missing key, a
			// non-numeric value and a real 0 all return 0.
			value = jobj.get(key).getAsInt();
		} catch (Exception e) {
			logger.warn("Get the value of key[{}] faliure.[{}]", key, e.getMessage());
		}
		
		return value;
	}
	
	public static String getStringFromJsonObj(JsonObject jobj, String key) {
		String value = null;
		
		if (jobj == null) {
			return value;
		}
		
		try {
			value = jobj.get(key).getAsString();
		} catch (Exception e) {
			logger.warn("Get the value of key[{}] faliure.[{}]", key, e.getMessage());
		}
		return value;
	}
	
	public static boolean getBooleanFromJsonObj(JsonObject jobj, String key) {
		boolean value = false;
		
		if (jobj == null) {
			return value;
		}
		
		try {
			// As with the int and string readers, a missing or unconvertible value gives the
			// default, here false.
			value = jobj.get(key).getAsBoolean();
		} catch (Exception e) {
			logger.warn("Get the value of key[{}] faliure.[{}]", key, e.getMessage());
		}
		return value;
	}
	
	/**
	 * 按"/"分隔的路径读取Json中的字符串值，取不到或为空时返回默认值。
	 */
	public static String getJsonItemValue(JsonObject jsonObject, String propertyPath, String defaultValue) {
    	String value = null;
    	if (jsonObject == null) {
    		return defaultValue;
    	}
    	
    	// A path without a slash is a plain key lookup. With slashes, every part but the last must
    	// name a nested object: for {"a":{"b":"x"}}, a/b gives x and a/c gives the default. An
    	// intermediate part that exists but is not an object makes getAsJsonObject throw, and that
    	// exception is not caught here.
    	if (propertyPath.indexOf("/") == -1) {
    		value = JsonUtil.getStringFromJsonObj(jsonObject, propertyPath);
    		if (StringUtils.isEmpty(value))
    			value = defaultValue;
        	return value;
    	}
    	
    	String[] props = propertyPath.split("/");
    	final int length = props.length;
    	JsonElement jEle = null;
    	String key = null;
    	JsonObject jObj = jsonObject;
    	for (int i=0; i<length-1; i++) {
    		key = props[i];
        	jEle = jObj.get(key);
        	if (jEle == null) 
        		return defaultValue;
        	jObj = jEle.getAsJsonObject();
    	}
    	value =  JsonUtil.getStringFromJsonObj(jObj, props[length-1]);
    	if (StringUtils.isEmpty(value))
    		return defaultValue;
    	
    	return value;
    }
	
	/**
	 * Object对象转化成Json字符串
	 * @param object
	 * @return
	 */
	public static String getJsonFromObject (Object object) {
        
        String result = null;
        
        try {
            // serializeNulls writes null fields as "field":null instead of omitting them; any
            // serialization failure yields null.
            Gson gson = new GsonBuilder().serializeNulls().create();
            result = gson.toJson(object);
        } catch (Exception e) {
            result = null;
        }
        
        return result;
    }
	
	public static void main(String[] args) {
        // The sample uses single quotes, which the default lenient JsonParser accepts; it prints
        // true, ggggg and 1.
        String s = "{'test1':1,'test2':'ggggg','test3':true}";
        JsonObject jobj = parse(s);
        
        System.out.println(getBooleanFromJsonObj(jobj, "test3"));
        System.out.println(getStringFromJsonObj(jobj, "test2"));
        System.out.println(getIntFromJsonObj(jobj, "test1"));
	}
}
