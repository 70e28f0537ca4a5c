/*
 * Reads bonded Bluetooth devices after checking runtime permissions. refreshAdapter re-reads the
 * adapter from the system BluetoothManager into the shared adapter field. getAdapter2 returns
 * whatever that field last held, so it is null until refreshAdapter has run.
 */
package app.bluetooth

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.annotation.ChecksSdkIntAtLeast
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.Utils

object BluetoothHelper {

    private var adapter: BluetoothAdapter? = null

    fun getAdapter2(): BluetoothAdapter? {
        return adapter
    }

    @SuppressLint("MissingPermission")
    fun getBondedDevices(): Set<BluetoothDevice>? {
        // hasBluetoothPermission passes on S and above with BLUETOOTH_SCAN alone, so
        // BLUETOOTH_CONNECT is checked again here; below S both checks pass.
        if (!hasBluetoothPermission() || (isAtLeastS() && ContextCompat.checkSelfPermission(
                Utils.getApp(), Manifest.permission.BLUETOOTH_CONNECT
            ) != PackageManager.PERMISSION_GRANTED)
        ) {
            return null
        }
        // 刷新蓝牙适配器
        return if (refreshAdapter()) {
            // 获取已绑定的蓝牙设备
            adapter?.bondedDevices
        } else {
            // Null means no adapter or Bluetooth is off, which callers can tell apart from an
            // empty bonded set.
            null
        }
    }

    /**
     * 检查是否具有蓝牙连接或扫描权限
     */
    fun hasBluetoothPermission(): Boolean {
        // On S and above, either a CONNECT or a SCAN grant is enough; below S these runtime
        // permissions do not exist, so it returns true.
        return if (isAtLeastS()) {
            ContextCompat.checkSelfPermission(
                Utils.getApp(), Manifest.permission.BLUETOOTH_CONNECT
            ) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(
                        Utils.getApp(), Manifest.permission.BLUETOOTH_SCAN
                    ) == PackageManager.PERMISSION_GRANTED
        } else {
            true
        }
    }

    /**
     * 检查Android版本是否大于等于S
     */
    @ChecksSdkIntAtLeast(api = Build.VERSION_CODES.S)
    fun isAtLeastS(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
    }

    /**
     * 刷新蓝牙适配器
     * @return Boolean 是否获取到蓝牙适配器且蓝牙已启用
     */
    fun refreshAdapter(): Boolean {
        // 获取蓝牙管理器，并通过它获取蓝牙适配器
        val bluetoothManager =
            Utils.getApp().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        // The field is overwritten even with null, so getAdapter2 always reflects the latest
        // lookup.
        adapter = bluetoothManager.adapter
        // 检查适配器是否不为空且蓝牙已启用
        return adapter != null && adapter!!.isEnabled
    }
}
