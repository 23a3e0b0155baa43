/*
 * Callbacks that report a download's start, its progress, its completion with file and thumbnail
 * paths, or its failure.
 */
package com.talrefen.Chat;

public interface Download_interface {

    void download_start();
    void download_progress();
    void download_compelete(String filePath, String thumb_path);
    void donwload_failed();

}
