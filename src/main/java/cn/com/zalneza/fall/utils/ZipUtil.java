/*
 * Packs a list of temporary files into one zip archive, reading each file from the map key
 * "tmpFile" and storing it under the entry name from "fileName". zipAllFiles opens a single output
 * stream and hands it to zip for each file, then closes it.
 */
package cn.com.zalneza.fall.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

public class ZipUtil {

    public static  void zipAllFiles(File zipFile, List<Map<String, Object>> files, List<String> dirnames) throws IOException{
        int size = files.size();
        if(size == 0)return;
        boolean hasDir = false;
        if(dirnames != null){
            hasDir = true;
            // A size mismatch returns before the archive file is created, so the caller gets no
            // error and no file.
            if(files.size() != dirnames.size()){
                return;
            }
        }
        ZipOutputStream zos = null;
        try{
            // 判断压缩包的父目录是否存在，如果不存在，则先创建
            File parent = zipFile.getParentFile();
            if(parent != null && !parent.exists()){
                parent.mkdirs();
            }
            // Opening the stream truncates any existing file at this path.
            zos = new ZipOutputStream (new BufferedOutputStream(new FileOutputStream(zipFile)));
            // Entry names are encoded as UTF-8, so non-ASCII file names survive.
            zos.setEncoding("UTF-8");
            for(int i=0; i < size; i++){
                if(hasDir){
                    // The index suffix keeps folders distinct even when dirnames repeat, e.g.
                    // dirnames ["a","a"] give entries "a(1)/x" and "a(2)/x".
                    zip(files.get(i), zos,dirnames.get(i)+"(" + (i + 1) + ")");
                }else{
                    zip(files.get(i), zos, "");
                }
            }
        }finally{
            if(zos != null){
                zos.close();
            }
        }
    }
    
    /**
     * 将单个文件压缩
     * @param acfile
     * @param zos
     * @param relativepath
     * @throws IOException
     */
    private static void zip(Map<String, Object> acfile, ZipOutputStream zos,String relativepath) throws IOException{
         /*如果为多个文件放到压缩包跟目录,relativepath为空即可,单个文件也可以为空*/
        File file = (File)acfile.get("tmpFile");
        if(StringUtils.isEmpty(relativepath)){
           relativepath = "";
        }else if(!relativepath.endsWith("/") && !relativepath.endsWith("\\")){
           // A folder name such as "a(1)" becomes "a(1)/" so the entry lands inside that folder.
           relativepath += "/";
        }
        zos.putNextEntry(new ZipEntry(relativepath + acfile.get("fileName")));
        int length = 0;
        // Content is copied in 1 MiB chunks, so memory use per file stays fixed whatever the
        // file's size.
        byte buf[] = new byte[1024*1024];
        BufferedInputStream bis = null;
        try{
            bis = new BufferedInputStream(new FileInputStream(file));
            while((length = bis.read(buf)) != -1) {
                zos.write(buf, 0, length);
            }
        }finally{
            if(bis != null){
                try{
                    bis.close();
                }catch (IOException e){
                    // A failure to close the input is only printed, so the archive still gets
                    // written.
                    e.printStackTrace();
                }
            }
        }

    }

}
