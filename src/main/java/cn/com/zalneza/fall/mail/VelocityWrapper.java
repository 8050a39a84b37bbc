/*
 * Renders one Velocity template to a string. A constructor reads an engine properties file and
 * sets file.resource.loader.path to a template folder. It then initializes this instance's own
 * engine and loads one template. After that, put adds values to a context held by the instance,
 * and merge applies the context to the template. Values stay in the context, so each merge sees
 * every value put so far.
 */
package cn.com.zalneza.fall.mail;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.net.URISyntaxException;
import java.util.Properties;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;

public class VelocityWrapper {

	private Template template = null;
	private VelocityContext context = new VelocityContext();
	private VelocityEngine engine = new VelocityEngine();
	private Properties props = null;

	public VelocityWrapper(String propertyFileName, String templateFileName)
			throws IOException, Exception {

		FileInputStream fs = null;

		try {
			// The properties file is read from the "velocity" folder under the classpath root, and
			// templates from its "template" subfolder. The URL is turned into a file path, so a
			// space or non-ASCII name in the folder is not left percent-encoded.
			String basePath =new File(VelocityWrapper.class
					.getClassLoader().getResource("").toURI()).getPath()+"/velocity/";
		
			fs = new FileInputStream(
					basePath + propertyFileName);
			props = new Properties();
			props.load(fs);
			// This is set after load, so it replaces any loader path given in the file; the engine
			// only reads it at init below.
			props.put("file.resource.loader.path", basePath+"template");
			fs.close();
			// Nulled so the finally block does not close the stream a second time.
			fs = null;
			// Init must come after the properties are complete, and getTemplate needs an
			// initialized engine.
			engine.init(props);
			template = engine.getTemplate(templateFileName);

		} catch (IOException ioex) {
			throw ioex;
		} catch (Exception ex) {
			throw ex;
		} finally {
			try {
				if (fs != null) {
					fs.close();
				}
			} catch (Exception ex) {

			}

			fs = null;
		}
	}

	public VelocityWrapper(String propertyFileName, String templateFileName,
			String inputEncoding, String outputEncoding) throws IOException,
			Exception {

		FileInputStream fs = null;
		
		

    
		try {
			System.out.println("2:"+propertyFileName);
			// Unlike the other constructor, the name is opened as a path of its own, resolved
			// against the working directory when relative. The template folder is also the
			// relative path velocity/template.
			fs = new FileInputStream(propertyFileName);
			props = new Properties();
			
			
			props.load(fs);
		    props.put("file.resource.loader.path", "velocity/template");
			fs.close();
			fs = null;
			engine.init(props);
			engine.addProperty("input.encoding", inputEncoding);
			engine.addProperty("output.encoding", outputEncoding);
			// The input encoding is passed directly to getTemplate, so the template text is read
			// with it.
			template = engine.getTemplate(templateFileName, inputEncoding);

		} catch (IOException ioex) {
			throw ioex;
		} catch (Exception ex) {
			throw ex;
		} finally {
			try {
				if (fs != null) {
					fs.close();
				}
			} catch (Exception ex) {

			}

			fs = null;
		}
	}

	public String getProperty(String key) {

		// Gives the loaded or overridden value, e.g. file.resource.loader.path yields the template
		// folder set by the constructor, and null for any key the properties do not hold.
		if (props != null && props.containsKey(key)) {
			return props.getProperty(key);
		} else {
			return null;
		}

	}

	public static void main(String[] args){
		FileInputStream fs = null;
		Properties prop = new Properties();
		try {
			try (InputStream ins = VelocityWrapper.class.getResourceAsStream("/properties/upload.setting.properties")) {
				prop.load(ins);
			} catch (IOException e) {
				e.printStackTrace();
			}
			String basePathString=new File(VelocityWrapper.class.getClassLoader().getResource("").toURI()).getPath();
			System.out.print(basePathString);
			fs = new FileInputStream(basePathString+"/velocity/velocity.properties");
			
			System.out.print(fs.toString());
			fs.close();
		} catch (IOException | URISyntaxException e) {
			e.printStackTrace();
		}
		
	}
	public void put(String key, Object value) {
		context.put(key, value);
	}

	public String merge()
			throws org.apache.velocity.exception.ResourceNotFoundException,
			org.apache.velocity.exception.ParseErrorException,
			org.apache.velocity.exception.MethodInvocationException, Exception {

		StringWriter sw = null;

		try {
			sw = new StringWriter();
			// A fresh StringWriter on each call keeps the text of separate merges apart.
			template.merge(context, sw);

			return sw.toString();
		} catch (org.apache.velocity.exception.ResourceNotFoundException rnfex) {
			throw rnfex;
		} catch (org.apache.velocity.exception.ParseErrorException peex) {
			throw peex;
		} catch (org.apache.velocity.exception.MethodInvocationException miex) {
			throw miex;
		} catch (Exception ex) {
			throw ex;
		} finally {
			sw = null;
		}
	}

}
