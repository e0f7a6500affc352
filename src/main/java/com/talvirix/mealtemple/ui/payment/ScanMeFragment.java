/*
 * Fetches the signed-in user's payment code when the dialog's view is created, and shows it as a
 * QR image with the name and account id. onViewCreated shows the progress bar, wires the close
 * button and then enqueues the authenticated request. Each callback first checks that the fragment
 * is still attached, then hides the progress bar. qrCode is a standalone helper that turns any
 * text into a black-and-white bitmap and does not touch the fragment's state.
 */
package com.talvirix.mealtemple.ui.payment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.talvirix.mealtemple.R;
import com.talvirix.mealtemple.api.CustomCallback;
import com.talvirix.mealtemple.api.CustomResponseListener;
import com.talvirix.mealtemple.api.RetrofitGenerator;
import com.talvirix.mealtemple.api.model.MyQRCode;

/**
 * The user's own code to be paid by: the account id from the server, drawn as a QR code that
 * ScannerActivity reads, with the name and account id under it.
 */
public class ScanMeFragment extends DialogFragment {

    public static ScanMeFragment newInstance() {
        return new ScanMeFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_scan_me, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        View progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        view.findViewById(R.id.closeButton).setOnClickListener(v -> dismiss());
        RetrofitGenerator.createServiceWithAuth(requireContext()).getMyQRCode().enqueue(new CustomCallback(getContext(), new CustomResponseListener() {
            @Override
            public void onSuccess(JsonObject object) {
                // The reply can arrive after the dialog has been dismissed, and the captured views
                // and context then belong to a detached fragment, so the result is dropped.
                if (!isAdded()) return;
                progressBar.setVisibility(View.GONE);
                // The code object sits under the reply's "data" key, and the same account id fills
                // both the text field and the QR image.
                MyQRCode code = new Gson().fromJson(object.get("data"), MyQRCode.class);
                ((TextView) view.findViewById(R.id.txtName)).setText(code.getFullName());
                ((TextView) view.findViewById(R.id.txtAccountId)).setText(code.getAccountId());
                ((ImageView) view.findViewById(R.id.imgQrCode)).setImageBitmap(qrCode(code.getAccountId()));
            }

            @Override
            public void onError(String message, int code) {
                // The same attachment check as in onSuccess; without it the toast would be built
                // from a null context after dismissal.
                if (!isAdded()) return;
                progressBar.setVisibility(View.GONE);
                Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
            }
        }));
    }

    private static Bitmap qrCode(String text) {
        try {
            // 480 is the requested size in pixels, not the final one, so the loops below read the
            // width and height back from the matrix instead of assuming 480.
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 480, 480);
            int width = matrix.getWidth(), height = matrix.getHeight();
            // Pixels are stored row by row: module (x, y) goes to index y * width + x, so with
            // width 480 the point (3, 2) lands at 963.
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++)
                for (int x = 0; x < width; x++)
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            // An encoding failure gives the caller no bitmap instead of an exception.
            return null;
        }
    }
}
