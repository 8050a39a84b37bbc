import cn.com.zalneza.fall.convert.FileConvertUtil;
import cn.com.zalneza.fall.utils.XMLUtil;

import java.io.File;
import java.nio.file.Files;

import org.w3c.dom.Element;

/**
 * Example: converts the file named on the command line into the folder named, waits until the
 * status XML shows an end state, prints that XML and shuts the conversion pool down.
 * usage: ConvertExample INPUT_FILE OUT_DIR
 */
public class ConvertExample {

    public static void main(String[] args) throws Exception {
        File input = new File(args[0]);
        File outDir = new File(args[1]);
        try {
            FileConvertUtil.tryConvert2OnlineFile(input, outDir);
            File xmlFile = new File(new File(outDir, FileConvertUtil.OUT_FILE), input.getName() + ".xml");
            if (!xmlFile.isFile()) {
                System.out.println("no status XML written for " + input);
                return;
            }
            // 0 (started) and 1 (converting) go on; -1, 2 and 3 are end states. On success the
            // percent follows the status, so wait for it as well.
            while (true) {
                Element root = XMLUtil.getXMLFileDocument(xmlFile).getDocumentElement();
                String status = XMLUtil.getElementValue(root, FileConvertUtil.XML_EL_STATUS);
                String percent = XMLUtil.getElementValue(root, FileConvertUtil.XML_EL_PERCENT);
                if (FileConvertUtil.STATUS_NO_REQUIRE.equals(status) || FileConvertUtil.STATUS_FAIL.equals(status)
                        || (FileConvertUtil.STATUS_SUCCESS.equals(status) && "100".equals(percent))) {
                    break;
                }
                Thread.sleep(200);
            }
            System.out.println(new String(Files.readAllBytes(xmlFile.toPath()), "UTF-8"));
        } finally {
            FileConvertUtil.exec.shutdown();
        }
    }
}
