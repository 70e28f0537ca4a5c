/*
 * Stand-in for YuvByteBuffer of the WeChat QR code camera sample (com.example.wechatqrcodeexample,
 * not served anywhere): packs a YUV_420_888 camera image into one buffer, NV21 when the chroma
 * planes allow it, otherwise YV12, and says which (type, an ImageFormat constant).
 */
package com.example.wechatqrcodeexample.yuv

import android.graphics.ImageFormat
import android.media.Image
import java.nio.ByteBuffer

class YuvByteBuffer(image: Image, dstBuffer: ByteBuffer? = null) {
    val type: Int
    val buffer: ByteBuffer

    init {
        val width = image.width
        val height = image.height
        val size = width * height + 2 * ((width + 1) / 2) * ((height + 1) / 2)
        buffer = if (dstBuffer == null || dstBuffer.capacity() < size || dstBuffer.isReadOnly || !dstBuffer.isDirect) {
            ByteBuffer.allocateDirect(size)
        } else {
            dstBuffer
        }
        buffer.rewind()
        val planes = image.planes
        val chromaWidth = (width + 1) / 2
        val chromaHeight = (height + 1) / 2
        // NV21 needs interleaved V/U (pixel stride 2); anything else is written as planar YV12.
        type = if (planes[1].pixelStride == 2 && planes[2].pixelStride == 2) ImageFormat.NV21 else ImageFormat.YV12
        copyPlane(planes[0], width, height, 1)
        if (type == ImageFormat.NV21) {
            val v = planes[2]
            val u = planes[1]
            for (row in 0 until chromaHeight) {
                for (col in 0 until chromaWidth) {
                    buffer.put(v.buffer.get(row * v.rowStride + col * v.pixelStride))
                    buffer.put(u.buffer.get(row * u.rowStride + col * u.pixelStride))
                }
            }
        } else {
            copyPlane(planes[2], chromaWidth, chromaHeight, planes[2].pixelStride)
            copyPlane(planes[1], chromaWidth, chromaHeight, planes[1].pixelStride)
        }
        buffer.rewind()
    }

    private fun copyPlane(plane: Image.Plane, width: Int, height: Int, pixelStride: Int) {
        val src = plane.buffer
        for (row in 0 until height) {
            for (col in 0 until width) {
                buffer.put(src.get(row * plane.rowStride + col * pixelStride))
            }
        }
    }
}
