/*
 * Callback that receives a Base64 image string and whether fetching it failed.
 */
package com.talrefen.Chat;

public interface Byte_interface {
    void receive_base64(String image_base64, boolean err);
}
