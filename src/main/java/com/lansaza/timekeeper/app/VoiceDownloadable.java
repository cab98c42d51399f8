/*
 * Holds one downloadable entry as parsed by Gson, each field read from the JSON key named in its
 * annotation. Lombok's @Data generates accessors, equals, hashCode and toString, and @Keep stops
 * shrinking from removing the class.
 */
package com.lansaza.timekeeper.app;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import lombok.Data;

@Data
@Keep
public class VoiceDownloadable {

	@SerializedName(value = "id")
	private Integer id;

	@SerializedName(value = "icon")
	private String icon;

	@SerializedName(value = "title")
	private String title;

	@SerializedName(value = "description")
	private String description;

	@SerializedName(value = "fileSize")
	private String fileSize;

	@SerializedName(value = "downloadMethod")
	private String downloadMethod;

	@SerializedName(value = "downloadParams")
	private String downloadParams;
}
