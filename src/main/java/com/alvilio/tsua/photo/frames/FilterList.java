package com.alvilio.tsua.photo.frames;

import com.alvilio.tsua.photo.frames.gpuimage.GPUImageEmbossFilter;

import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;

/**
 * The filter for each filter thumbnail, at the thumbnail's position. Position 0 stands for the
 * unfiltered photo, which Editor1 never runs through its filter.
 */
public class FilterList {

	/**
	 * Makes new filter objects on each call. Index order must match the filter thumbnails, and the
	 * count must equal numberOfFilters.
	 */
	public static ArrayList<GPUImageFilter> fillFiltersGroup() {
		ArrayList<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();
		// The plain filter fills position 0, the unfiltered entry.
		filters.add(new GPUImageFilter());
		filters.add(new GPUImageGrayscaleFilter());
		filters.add(new GPUImageSepiaToneFilter());
		filters.add(new GPUImageEmbossFilter());
		return filters;
	}
}
