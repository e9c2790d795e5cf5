/*
 * Stand-in for uCrop's file helper (com.yalantis.ucrop.util.FileUtils), which the served
 * PictureSelector build does not carry: copyFile copies one file to another and throws when it can't.
 */
package com.yalantis.ucrop.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

public class FileUtils {

    public static void copyFile(String pathFrom, String pathTo) throws IOException {
        Files.copy(Paths.get(pathFrom), Paths.get(pathTo), StandardCopyOption.REPLACE_EXISTING);
    }
}
