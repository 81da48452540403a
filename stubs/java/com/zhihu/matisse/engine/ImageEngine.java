/*
 * Stand-in for the Matisse image picker (com.zhihu.matisse), which no registry serves. The stand-in hands
 * the picking to the system's document picker, which draws its own thumbnails, so the engine the app
 * passes in is kept but never asked to load an image.
 */
package com.zhihu.matisse.engine;

public interface ImageEngine {
}
