package ua.com.velladex.velladex.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A collection of gallery items.
 */
public class Gallery implements Serializable {

	private List<GalleryItem> galleryItems = new ArrayList<GalleryItem>();
	public int size;
	/**
	 * Adds an item to the gallery.
	 */
	public void put(GalleryItem gi) {
		this.galleryItems.add(gi);
	}
	
	/**
	 * Gets the item at a position.
	 * @param pos Position of item within collection (0, n)
	 */
	public GalleryItem get(int pos) {
		return this.galleryItems.get(pos);
	}
	
	/**
	 * The number of items in the gallery.
	 */
	public int size() {
		return this.galleryItems.size();

	}

}
