package com.xx.wf.ui.qr.result

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import app.fentevia.FenteViaEntity
import com.wifispeed.check.R
import com.xx.wf.BaseFragment
import com.xx.wf.common.asynctask.TaskScheduler
import com.xx.wf.db.WifiDatabase
import com.xx.wf.ui.qr.make.dialog.QRMakeTipDialog
import org.json.JSONObject
import permission.QrResultPermissions
import permissions.dispatcher.PermissionRequest
import java.io.File
import java.io.FileOutputStream

/**
 * The QR code of one Wi-Fi content with its network name and tagline; saves the card as an image
 * to the gallery or shares it.
 */
class QRResultFragment : BaseFragment() {

    companion object {
        private const val ARG_DATA = "data"
        private const val ARG_SAVE = "save"

        fun newInstance(data: String, save: Boolean) = QRResultFragment().apply {
            arguments = Bundle().apply {
                putString(ARG_DATA, data)
                putBoolean(ARG_SAVE, save)
            }
        }
    }

    private lateinit var viewModel: QRResultViewModel
    private lateinit var mCard: View
    private lateinit var mImage: ImageView
    private var mData = ""

    /** What the next view snapshot is for: true to share it, false to save it. */
    private var mShare = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(QRResultViewModel::class.java)
        mData = arguments?.getString(ARG_DATA) ?: ""
        if (savedInstanceState == null && arguments?.getBoolean(ARG_SAVE) == true) {
            val dao = WifiDatabase.getDatabase(requireContext().applicationContext).fenteViaDao()
            val entity = FenteViaEntity(data = mData, time = System.currentTimeMillis())
            TaskScheduler.execute { dao.insert(entity) }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_qr_result, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setToolbarMargin(view)
        mCard = view.findViewById(R.id.qr_result_card)
        mImage = view.findViewById(R.id.qr_result_image)
        val json = try {
            JSONObject(mData)
        } catch (e: Exception) {
            JSONObject()
        }
        view.findViewById<TextView>(R.id.qr_result_name).text = json.optString("s")
        view.findViewById<TextView>(R.id.qr_result_tagline).text = json.optString("d")
        view.findViewById<View>(R.id.qr_result_back).setOnClickListener { activity?.finish() }
        view.findViewById<View>(R.id.qr_result_save).setOnClickListener {
            mShare = false
            // Before Android 10 writing to DCIM needs the storage permission (asked at run time from 6.0).
            if (Build.VERSION.SDK_INT in Build.VERSION_CODES.M until Build.VERSION_CODES.Q) {
                with(QrResultPermissions) {
                    requestStoragePermission(requireContext(), getRequestCodeStorage())
                }
            } else {
                locationPermission(QrResultPermissions.getRequestCodeStorage())
            }
        }
        view.findViewById<View>(R.id.qr_result_share).setOnClickListener {
            mShare = true
            viewModel.createBitmapFromView(requireActivity(), mCard)
        }

        viewModel.qrcodeMutableLiveData.observe(viewLifecycleOwner) {
            it?.consume()?.let { bitmap -> mImage.setImageBitmap(bitmap) }
        }
        viewModel.viewMutableLiveData.observe(viewLifecycleOwner) {
            it.consume()?.let { bitmap -> if (mShare) share(bitmap) else save(bitmap) }
        }
        // The code holds the standard Wi-Fi join string that a phone camera reads, built from the
        // form's short keys; the stored entry and the tagline keep the JSON.
        val join = "WIFI:S:${joinEscape(json.optString("s"))};T:${json.optString("t")};" +
            "P:${joinEscape(json.optString("p"))};H:${json.optBoolean("h")};;"
        mImage.post { viewModel.createQRCode(join, mImage.width) }
    }

    /** Escapes the join string's special characters \ ; , : and " with a backslash. */
    private fun joinEscape(value: String) = value.replace(Regex("""[\\;,:"]"""), """\\$0""")

    private fun save(bitmap: Bitmap) {
        viewModel.saveImage(requireActivity(), bitmap)
        QRMakeTipDialog.show(childFragmentManager)
    }

    private fun share(bitmap: Bitmap) {
        val ctx = requireContext()
        val file = File(ctx.cacheDir, "qr/qr_share.jpeg")
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        val uri = FileProvider.getUriForFile(ctx, ctx.packageName + ".qrprovider", file)
        val send = Intent(Intent.ACTION_SEND)
            .setType("image/jpeg")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startActivity(Intent.createChooser(send, getString(R.string.qr_result_share)))
    }

    /** The storage permission is granted (the name is the one the permission helper calls). */
    fun locationPermission(requestCode: Int) {
        viewModel.createBitmapFromView(requireActivity(), mCard)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        with(QrResultPermissions) { onRequestPermissionsResult(requestCode, grantResults) }
    }

    fun showWhy(request: PermissionRequest) {
        request.proceed()
    }

    fun showDenied() {
        Toast.makeText(requireContext(), getString(R.string.cannot_get_permissions), Toast.LENGTH_LONG).show()
    }

    fun showNeverAskAgain() {
        startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", requireContext().packageName, null))
        )
    }
}
