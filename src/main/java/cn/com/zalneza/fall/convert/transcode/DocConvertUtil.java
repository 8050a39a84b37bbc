/*
 * Checks a PDF and its conversion record, counts the PDF's pages, and hands the PDF-to-SWF job to
 * the shared executor FileConvertUtil.exec. tryConvertPdf2Swf is the entry point: it marks the XML
 * record as converting and gets a page count from PDFBox. When PDFBox yields -1 it falls back to a
 * configured external command, then writes either a failed status or the page total before
 * submitting a DocConvertThread. pdf2swf runs the configured conversion command, and
 * isConvertableFile checks a name's extension against the configured document extensions.
 */
package cn.com.zalneza.fall.convert.transcode;

import cn.com.zalneza.fall.convert.FileConvertUtil;
import cn.com.zalneza.fall.convert.thread.DocConvertThread;
import cn.com.zalneza.fall.utils.BasicParserUtils;
import cn.com.zalneza.fall.utils.CommandUtil;
import cn.com.zalneza.fall.utils.FileUtil;
import cn.com.zalneza.fall.utils.StringUtils;
import cn.com.zalneza.fall.utils.XMLUtil;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.fall.base.msg.config.convert.ConvertSettingConfig;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DocConvertUtil {

    final static Logger logger = LoggerFactory.getLogger(DocConvertUtil.class);

    /**
     * Null or non-file input throws IllegalArgumentException before any record is touched, and a
     * missing record XML derived from outputFile returns silently with no status change. The
     * conversion is only submitted to FileConvertUtil.exec, so a normal return does not mean the
     * SWF exists yet.
     */
    public static void tryConvertPdf2Swf(File inputFile, File outputFile) throws Exception {
        if (inputFile == null) {
            logger.debug("inputFile must not be null.");
            throw new IllegalArgumentException("inputFile must not be null.");
        }

        if (!inputFile.isFile()) {
            logger.debug("inputFile[{}] no exists or not valid file.", inputFile.getAbsolutePath());
            throw new IllegalArgumentException("inputFile no exists or not valid file.");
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

        // A value of -1 from PDFBox means loading or counting failed; only then is the external
        // command tried, and it also returns -1 on any failure.
        int countPages = getCountPagesByPDFBox(inputFile);
        // 如果PDFBox没读取到，则采用命令行
        countPages = countPages == -1 ? getCountPagesByCommand(inputFile):countPages;

        logger.debug("pdf [coutPages={}]", countPages);
        // A zero count (an empty PDF) or -1 from both readers ends here with the record set to
        // failed, so no conversion job is submitted.
        if (countPages <= 0) {
            logger.warn("PDF countPages must greater than 0");
            XMLUtil.updatNode(xmlFile, FileConvertUtil.XML_EL_STATUS, FileConvertUtil.STATUS_FAIL);
            return;
        } else {
            // 存放页码
            XMLUtil.updatNode(xmlFile, FileConvertUtil.XML_EL_TOTAL, String.valueOf(countPages));
        }
        FileConvertUtil.exec.execute(new DocConvertThread(inputFile, outputFile, xmlFile));
    }

    /**
     * Returns the PDFBox page count, or -1 when loading or counting throws any exception. The
     * document is closed in finally; a close failure is only printed, and the count already read
     * is still returned.
     */
    private static int getCountPagesByPDFBox(File inputFile) {
        int countPages = -1;
        PDDocument pdfDoc = null;
        try {
            //获得pdf的页面总数
            pdfDoc = PDDocument.load(inputFile);
            countPages = pdfDoc.getNumberOfPages();
        } catch (Exception ex) {
            countPages = -1;
        } finally {
            if (pdfDoc != null) {
                try {
                    pdfDoc.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
        
        return countPages;
    }

    /**
     * Fills the configured page-count command template with the input's absolute path as argument
     * {0}, runs it and parses the count from its output; blank output or any exception yields -1.
     */
    private static int getCountPagesByCommand(File inputFile) {
        String cmd = ConvertSettingConfig.getInstance().getDocCountPageCmd();
        cmd = MessageFormat.format(cmd, inputFile.getAbsolutePath());

        int countPages = -1;
        try {
            StringBuffer sb = CommandUtil.getInfo(cmd);
            String result = sb != null ? sb.toString():null;
            if (StringUtils.isBlank(result)) {
                return countPages;
            }

            // 从命令行输出中截取 "=" 之后的页数
            result = result.substring(result.indexOf("p"), result.indexOf("w")).trim();
            if (StringUtils.isBlank(result)) {
                return countPages;
            }
            // Works on the trimmed slice from the first 'p' up to the first 'w', so output "p=12
            // w" gives "p=12", and this keeps the text after the first '=', here "12". A missing
            // 'p' or 'w', or a 'w' before the 'p', makes the slice throw, and the catch returns
            // -1.
            result = result.substring(result.indexOf("=") + 1);
            countPages = BasicParserUtils.parseInt(result, -1);
        } catch (Exception ex) {
            countPages = -1;
        }
        
        return countPages;
    }
    /**
     * Sets the record to failed instead of throwing when the PDF is missing or no output is given.
     * As a static synchronized method it holds the DocConvertUtil class lock, so only one call
     * runs at a time. The template gets the input as {0} and the output as {1}, and each File
     * formats as its absolute path.
     */
    public static synchronized void pdf2swf(File inputPDFFile, File outputSWFFile, File xmlFile) throws Exception {
        if (!FileUtil.isExists(inputPDFFile)) {
            logger.debug("inputFile no exists.");
            XMLUtil.updatNode(xmlFile, FileConvertUtil.XML_EL_STATUS, FileConvertUtil.STATUS_FAIL);
            return;
        }

        if (outputSWFFile == null) {
            logger.debug("outputFile must not be null.");
            XMLUtil.updatNode(xmlFile, FileConvertUtil.XML_EL_STATUS, FileConvertUtil.STATUS_FAIL);
            return;
        }

        String cmd = ConvertSettingConfig.getInstance().getDocCmd();
        cmd = MessageFormat.format(cmd, inputPDFFile.getAbsoluteFile(), outputSWFFile.getAbsoluteFile());
        CommandUtil.exec(cmd, inputPDFFile, xmlFile);
    }

    /**
     * 判断是否是需要转码的文档文件
     * @param filename 文件
     * @return 是否
     */
    public static boolean isConvertableFile(String filename) {
        boolean isConvertable = false;
        try {
            // The extension is lowercased before the lookup, so only lowercase entries in the
            // configured list can match; any exception while getting the extension or the list
            // yields false.
            String fileExtension = FileUtil.getFileExtension(filename).toLowerCase();
            List<String> docExtensions = ConvertSettingConfig.getInstance().getDocExtensions();
            if (docExtensions.contains(fileExtension)) {
                isConvertable = true;
            }
        } catch (Exception ex) {
            isConvertable = false;
        }
        return isConvertable;
    }

    /**
     * 判断是否是需要转码的文档文件
     * @param inputFile 输入源文件
     * @return 是否
     */
    public static boolean isConvertableFile(File inputFile) {
        // A null inputFile throws NullPointerException here, outside the catch of the String
        // overload.
        return isConvertableFile(inputFile.getName());
    }
}
