/*
 * Creates dirPath's folders, then writes content as UTF-8 to dirPath followed directly by
 * fileName, replacing any old file; an IOException is printed and the method returns normally.
 */
package com.prinoza.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class WriteTXT {

    //把文字写入 dirPath（以分隔符结尾）下的 fileName
    public void writeTxtToFile(String content, String dirPath, String fileName) {
        try {
            new File(dirPath).mkdirs();
            FileOutputStream out = new FileOutputStream(dirPath + fileName);
            out.write(content.getBytes("UTF-8"));
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
