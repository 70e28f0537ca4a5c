/*
 * Converts YUV camera frames to RGBA bitmaps with RenderScript's YUV-to-RGB intrinsic. convert
 * wraps each image in a YuvByteBuffer. It rebuilds the input allocation, the output allocation and
 * the staging byte array only when isCompatible reports a changed width, height, format or buffer
 * length. It then copies the bytes in, runs the intrinsic and copies the result into the bitmap.
 * These caches are shared across calls, and convert is synchronized so concurrent frames don't
 * interleave on them.
 */
package app.render

import android.content.Context
import android.graphics.Bitmap
import android.media.Image
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicYuvToRGB
import android.renderscript.Type

import com.example.wechatqrcodeexample.yuv.YuvByteBuffer

import java.nio.ByteBuffer

class YuvToRgbConverter(context: Context) {
    val renderScript = RenderScript.create(context)
    val yuvToRgb =
        ScriptIntrinsicYuvToRGB.create(renderScript, Element.U8_4(renderScript))

    var inputBuffer: ByteBuffer? = null
    var inputAllocation: Allocation? = null
    var outputAllocation: Allocation? = null
    var yuvBytes = ByteArray(0)


    // The cached allocations can be reused when they match the image's size, format and buffer length.
    fun isCompatible(image: Image, yuvBuffer: YuvByteBuffer): Boolean =
        inputAllocation != null && (
                inputAllocation!!.type.x == image.width &&
                        inputAllocation!!.type.y == image.height &&
                        inputAllocation!!.type.yuv == yuvBuffer.type &&
                        yuvBytes.size == yuvBuffer.buffer.capacity())



    @Synchronized
    fun convert(image: Image, output: Bitmap) {

        // Passes the previous frame's buffer in and keeps the returned one for the next call.
        val yuvBuffer = YuvByteBuffer(image, inputBuffer)
        inputBuffer = yuvBuffer.buffer

        if (!isCompatible(image, yuvBuffer)) {
            val yuvType = Type.Builder(renderScript, Element.U8(renderScript))
                .setX(image.width)
                .setY(image.height)
                .setYuvFormat(yuvBuffer.type)
            inputAllocation = Allocation.createTyped(
                renderScript, yuvType.create(), Allocation.USAGE_SCRIPT
            )

            yuvBytes = ByteArray(yuvBuffer.buffer.capacity())
            val rgbaType = Type.Builder(renderScript, Element.RGBA_8888(renderScript))
                .setX(image.width)
                .setY(image.height)
            outputAllocation = Allocation.createTyped(
                renderScript, rgbaType.create(), Allocation.USAGE_SCRIPT
            )
        }


        // Reads exactly yuvBytes.size bytes from the buffer's current position, so the buffer must
        // still hold that many.
        yuvBuffer.buffer.get(yuvBytes)
        inputAllocation!!.copyFrom(yuvBytes)
        inputAllocation!!.copyFrom(yuvBytes)

        yuvToRgb.setInput(inputAllocation)
        yuvToRgb.forEach(outputAllocation)
        // The bitmap must have the image's width and height to receive the RGBA output.
        outputAllocation!!.copyTo(output)
    }

}
