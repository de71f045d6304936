/*
 * Declares an empty final class with no members of its own.
 */
package com.library.photogallery;

public final class PhotoGalleryStub {


}
