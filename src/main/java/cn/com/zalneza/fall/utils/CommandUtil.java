package cn.com.zalneza.fall.utils;

import cn.com.zalneza.fall.convert.thread.ThreadWatcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**  
 * backinfo: 命令处理工具
 */

public class CommandUtil {
    
    static final Logger logger = LoggerFactory.getLogger(CommandUtil.class);
    /**  
     * backinfo: 获取命令info
     *
     * @param command
     * @return
     * @throws Exception
     */
     
    public static StringBuffer getInfo(String command) throws Exception {
        StringBuffer resultSb = new StringBuffer();
        // A blank command returns an empty buffer without starting a process.
        if(StringUtils.isBlank(command)){
            return resultSb;
        }
        logger.debug("command:[{}]", command);
        
        // Only standard output is read and lines are joined with no separator ("a" then "b" gives
        // "ab"). The reader is closed and the process waited for, but its exit code is not used.
        Process process = Runtime.getRuntime().exec(command);  
        BufferedReader br = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));  
        String line;      
        while ((line = br.readLine()) != null) {  
            resultSb.append(line);
        }
        br.close();
        process.waitFor();
        return resultSb;
    }
   /**  
     * backinfo: 命令执行
     *
     * @param command
     * @return
     * @throws Exception
     */
     
    public static int exec(String command) throws Exception {
        logger.debug("command:[{}]", command);
        // A null or blank command returns 1 without running anything, which cannot be told apart
        // from a process that exits with 1.
        command = command == null ? "" : command.trim();
        if ("".equals(command)) {
            return 1;
        }

        // Splitting on single spaces means an argument cannot contain a space, and two spaces in a
        // row produce an empty argument.
        String[] cmdArr = command.split(" ");
        if (cmdArr == null || cmdArr.length <= 0) {
            return 1;
        }

        ProcessBuilder processBuilder = new ProcessBuilder(cmdArr);
        // sends the standard error to the same destination as the standard output. 
        processBuilder.redirectErrorStream(true); 
        Process process = processBuilder.start();
        ThreadWatcher tw = new ThreadWatcher(process);
        tw.setNeedResult(false);
        tw.start();

        int ret = process.waitFor();
        tw.setOver(true);

        logger.debug("execute command result:[ret={}]", ret);
        return ret;
    }
	/**  
     * backinfo: 命令执行
     *
     * @param command
     * @param inputFile
     * @param xmlFile
     * @return
     * @throws Exception
     */
     
    public static int exec(String command, File inputFile, File xmlFile) throws Exception {
        logger.debug("command:[{}]", command);
        command = command == null ? "" : command.trim();
        if ("".equals(command)) {
            return 1;
        }
        
        // Both files are checked before the process starts; a missing file throws instead of
        // returning 1.
        if (!FileUtil.isExists(inputFile)) {
            throw new Exception("inputFile must be exists.");
        }
        if (!FileUtil.isExists(xmlFile)) {
            throw new Exception("xmlFile must be exists.");
        }

        String[] cmdArr = command.split(" ");
        if (cmdArr == null || cmdArr.length <= 0) {
            return 1;
        }

        ProcessBuilder processBuilder = new ProcessBuilder(cmdArr);
        // sends the standard error to the same destination as the standard output. 
        processBuilder.redirectErrorStream(true); 
        Process process = processBuilder.start();
        
        ThreadWatcher tw = new ThreadWatcher(process, inputFile, xmlFile);
        tw.setNeedResult(false);
        tw.start();

        int ret = process.waitFor();
        // A watcher marked over before it starts reading would skip the output, so wait for it.
        tw.join();
        tw.setOver(true);

        logger.debug("execute command result:[ret={}]", ret);
        return ret;
    }
	/**  
     * backinfo: 命令执行
     *
     * @param command
     * @param result
     * @param appendLineSeparator
     * @return
     * @throws Exception
     */
     
    public static int exec(String command, StringBuffer result, boolean appendLineSeparator) throws Exception {
        logger.debug("command:[{}]", command);
        command = command == null ? "" : command.trim();
        if ("".equals(command)) {
            return 1;
        }

        String[] cmdArr = command.split(" ");
        if (cmdArr == null || cmdArr.length <= 0) {
            return 1;
        } else {
            // Assigning a new buffer here affects only this method; the caller sees the output
            // only if it passes a non-null buffer.
            result = result == null ? new StringBuffer() : result;
        }

        ProcessBuilder processBuilder = new ProcessBuilder(cmdArr);
        // sends the standard error to the same destination as the standard output. 
        processBuilder.redirectErrorStream(true);
        Process process = processBuilder.start();

        ThreadWatcher tw = new ThreadWatcher(process);
        tw.setNeedResult(true);
        tw.setAppendLineSeparator(appendLineSeparator);
        tw.start();

        int ret = process.waitFor();
        tw.join();
        tw.setOver(true);

        // The result is read only after the process has exited and the watcher has read all of
        // its output.
        result.append(tw.getResult());

        logger.debug("execute command result:[ret={}]", ret);
        return ret;
    }

    public static void main(String[] args) {
        try {
            String cmd = "D:/eclipse460_tomcat/apache-tomcat-7.0.40_ALMSBuilder/bin/startup.bat";
            System.out.println("---------------Start");
            StringBuffer result = new StringBuffer();
            int res = exec(cmd, result, true);
            System.out.println("res=" + res);
            System.out.println(result.toString());
            System.out.println("---------------END");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
