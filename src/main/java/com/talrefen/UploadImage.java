package com.talrefen;

import org.apache.http.Consts;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.IOException;

/**
 * Posts a PNG image as a multipart form (file part "image") with the text fields the webservice
 * needs, and returns the reply's JSON text: the profile picture (profile_image.php), a new group
 * with its icon (addgroup.php) and a new group icon (updategroup.php).
 */
public class UploadImage {

	public String uploadFile(String imagePath, String email, String url) throws IOException {
		return upload(url, imagePath, "email", email);
	}

	public String group_uploadFile(String imagePath, String email, String url, String userlist, String group_jid,
			String group_name) throws IOException {
		return upload(url, imagePath, "email", email, "group_jid", group_jid, "userlist", userlist, "group_name",
				group_name);
	}

	public String update_group_File(String imagePath, String email, String url, String group_jid, String group_name)
			throws IOException {
		return upload(url, imagePath, "email", email, "group_jid", group_jid, "group_name", group_name);
	}

	/** fields holds name, value pairs; a field whose value is null is left out. */
	private String upload(String url, String imagePath, String... fields) throws IOException {
		MultipartEntityBuilder entity = MultipartEntityBuilder.create();
		for (int i = 0; i < fields.length; i += 2) {
			if (fields[i + 1] != null) {
				entity.addTextBody(fields[i], fields[i + 1], ContentType.create("text/plain", Consts.UTF_8));
			}
		}
		File image = new File(imagePath);
		entity.addBinaryBody("image", image, ContentType.create("image/png"), image.getName());
		HttpPost post = new HttpPost(url);
		post.setEntity(entity.build());
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			return EntityUtils.toString(client.execute(post).getEntity(), "UTF-8");
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
