/*
 * Builds a feedback request from a FeedbackData object. It copies the ticket and text fields and
 * records the device description that FieldFormatUtil formats from the Context. It then loads each
 * URI in the data as a bitmap through the content resolver, shrinks it if needed, and stores it as
 * a Base64 PNG Attachment. All of this work runs in the constructor, so construction does disk I/O
 * and image encoding.
 */
package com.daltatro.etnamobile.android.entities.operations;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.daltatro.etnamobile.android.entities.Attachment;
import com.daltatro.etnamobile.android.entities.Ticket;
import com.daltatro.etnamobile.android.utils.FieldFormatUtil;
import com.daltatro.etnamobile.android.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class FeedbackOperation extends Ticket {

	// Largest side of an attached screenshot, in pixels
	private static final transient int DOWN_SAMPLE_MAX_SIZE = 1920;

	String contacts;
	String subject;
	String comment;
	String device;
	List<Attachment> attachments;

	public FeedbackOperation(Context context, FeedbackData data) {
        super(data.getTicket());
		this.contacts = data.getContacts();
		this.subject = data.getSubject();
		this.comment = data.getComment();
		this.device = FieldFormatUtil.getUserAgentFormatted(context);
		this.attachments = new ArrayList<Attachment>();

		// URIs are processed in order. An IOException for one URI is logged and skipped, so the
		// remaining images are still attached; other exception types are not caught here.
		for (String uriStr : data.getUriList()){
			try{
				Uri imageUriHq = Uri.parse(uriStr);
				Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUriHq);

				int originBitmapWidth = bitmap.getWidth();
				int originBitmapHeight = bitmap.getHeight();
				// Scaling happens only when a side exceeds the limit, and it keeps the aspect
				// ratio. For example, 4000x3000 gives a ratio of 1.333, so the width becomes 1920
				// and the height 1920/1.333 = 1440. A portrait 1000x3000 image gives a ratio of
				// 0.333, so the height becomes 1920 and the width 640.
				if (originBitmapWidth > DOWN_SAMPLE_MAX_SIZE || originBitmapHeight > DOWN_SAMPLE_MAX_SIZE) {
					int newImageWidth, newImageHeight;
					float originInRatio = (float)originBitmapWidth / originBitmapHeight;

					if (originBitmapWidth >= originBitmapHeight) {
						newImageWidth = DOWN_SAMPLE_MAX_SIZE;
						newImageHeight = (int) (DOWN_SAMPLE_MAX_SIZE / originInRatio);
					}
					else {
						newImageHeight = DOWN_SAMPLE_MAX_SIZE;
						newImageWidth = (int) (DOWN_SAMPLE_MAX_SIZE * originInRatio);
					}

					bitmap = Bitmap.createScaledBitmap(bitmap, newImageWidth, newImageHeight, false);
				}

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				// PNG is lossless, so Android ignores the quality argument of 90 for this format.
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, baos);

				// The pixels are already written to baos, so the bitmap can be released. Only its
				// hashCode is used afterwards, for the file name.
				bitmap.recycle();
				byte[] imageBytes = baos.toByteArray();
				// Base64.DEFAULT wraps the output with line breaks, so the attachment string is
				// multi-line.
				String strImage = Base64.encodeToString(imageBytes, Base64.DEFAULT);

				Attachment attachment = new Attachment("screenshot" + bitmap.hashCode() + ".png", "image/png", strImage);
				attachments.add(attachment);
			}
			catch (IOException e){
				Logger.printToLog(e);
			}
		}
	}
}
