// Small replacement for afinal's AjaxParams (not served by any registry): form fields and files for a multipart POST.
package net.tsz.afinal.http;

import java.io.File;
import java.io.FileNotFoundException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class AjaxParams {

	private MultipartBody.Builder builder = new MultipartBody.Builder()
			.setType(MultipartBody.FORM);

	// A field without a value is left out of the form.
	public void put(String key, String value) {
		if (value != null) {
			builder.addFormDataPart(key, value);
		}
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (!file.isFile()) {
			throw new FileNotFoundException(file.getPath());
		}
		builder.addFormDataPart(key, file.getName(), RequestBody.create(
				MediaType.parse("application/octet-stream"), file));
	}

	public RequestBody getBody() {
		return builder.build();
	}
}
