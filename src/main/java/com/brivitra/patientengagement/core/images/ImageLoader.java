package com.brivitra.patientengagement.core.images;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;
import android.util.Size;
import android.webkit.URLUtil;

import com.brivitra.patientengagement.core.session.ContextProvider;
import com.brivitra.patientengagement.core.session.OrganizationContext;
import com.brivitra.patientengagement.core.session.PatientContext;
import com.brivitra.patientengagement.core.session.SupportedFeature;
import com.brivitra.patientengagement.core.utilities.BitmapUtil;
import com.brivitra.patientengagement.core.utilities.StringUtils;
import com.brivitra.patientengagement.core.webservice.OnWebServiceCompleteListener;
import com.brivitra.patientengagement.core.webservice.OnWebServiceErrorListener;
import com.brivitra.patientengagement.core.webservice.WebService;
import com.brivitra.patientengagement.core.webservice.WebServiceFailedException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Static loader with three parts: an in-memory LRU cache, failure sets that block further
 * attempts, and merging of concurrent requests for matching URL sources.
 */
public class ImageLoader {

	//Set image thumbnail size to 400
	private static final Size thumbnailSize = new Size(400, 400);
	/**
	 * The cache budget is one eighth of the maximum heap, measured in KB. For example, a 256 MB
	 * heap gives 262144 KB, so the cache holds 32768 KB.
	 */
	private static final int maxCacheSizeKb = (int) (Runtime.getRuntime().maxMemory()/1024);
	private static final int cacheSize = maxCacheSizeKb/8;

	private static URLImageWebServiceAPI urlImageWebService = URLImageWebServiceAPI.getInstance();
	private static IBlobImageWebServiceAPI blobImageWebService = GeneratedBlobImageWebServiceAPI.getInstance();

	//Base caching.
	private static LruCache<String, BitmapDrawable> bitmapCache = new LruCache<String, BitmapDrawable>(cacheSize) {
		// Each entry costs at least 1 KB, so entries without a bitmap or with a tiny one still
		// count toward eviction. A 400x400 bitmap at 4 bytes per pixel is 640000 bytes, which
		// counts as 625.
		@Override
		protected int sizeOf(String key, BitmapDrawable value) {
			//Measure entries in kilobytes to match the cache size.
			if (value.getBitmap() == null) {
				return 1;
			}
			return Math.max(1, value.getBitmap().getByteCount() / 1024);
		}
	};
	/**
	 * Failed URLs and provider IDs stay recorded for the life of the process, and canLoadImage
	 * refuses them from then on. Nothing in this class removes entries.
	 */
	private static HashSet<String> failedUrls = new HashSet<>();
	private static HashSet<String> failedProviderIds = new HashSet<>();
	/**
	 * All reads and writes of this list happen while holding its own monitor.
	 */
	private static final List<RedundantCachedImageRequest> pendingRequests = new ArrayList<>();

	private interface ILoadingListener {
		void onSuccess(BitmapDrawable loadedImage);
		void onFailure();
	}

	/**
	 * Represents one in-flight URL request. The first caller's listener is notified, then every
	 * caller that attached later, and only then is the request removed from the pending list.
	 */
	private static class RedundantCachedImageRequest implements ILoadingListener {
		public RedundantCachedImageRequest(ICacheableImageDataSource dataSource, ILoadingListener listener){
			this.listener = listener;
			this.dataSource = dataSource;
		}

		private ICacheableImageDataSource dataSource;
		private ILoadingListener listener;
		private List<ILoadingListener> listeners = new ArrayList<>();

		@Override
		public void onSuccess(BitmapDrawable loadedImage) {
			// Notifying and removing under the lock means a matching request either attaches
			// before the loop runs or finds no pending entry and starts its own load. No listener
			// is left waiting.
			synchronized (pendingRequests) {
				listener.onSuccess(loadedImage);
				for (ILoadingListener listener: listeners) {
					listener.onSuccess(loadedImage);
				}
				pendingRequests.remove(this);
			}
		}

		@Override
		public void onFailure() {
			synchronized (pendingRequests) {
				listener.onFailure();
				for (ILoadingListener listener: listeners) {
					listener.onFailure();
				}
				pendingRequests.remove(this);
			}
		}

		static List<ILoadingListener> getListeners(RedundantCachedImageRequest request) {
			return request.listeners;
		}

		static ICacheableImageDataSource getDataSource(RedundantCachedImageRequest request) {
			return request.dataSource;
		}
	}

	/**
	 * The caller must hold the pendingRequests lock.
	 */
	private static RedundantCachedImageRequest addPendingRequest(ICacheableImageDataSource imageDataSource, ILoadingListener listener) {
		RedundantCachedImageRequest returnValue = new RedundantCachedImageRequest(imageDataSource, listener);
		pendingRequests.add(returnValue);
		return returnValue;
	}

	/**
	 * Key formats are "ORG|<org>|Provider|<id>" for blob photos and "ORG|<org>|<url>" or the bare
	 * URL for URL images. A null key means the source cannot be cached.
	 */
	static String getCacheKey(ICacheableImageDataSource dataSource) {
		//Check for org context. Where the organization id is known, we must prepend the organization ID to the cache
		//key because we could cache a external image of the same URL from multiple organizations.
		String organizationId = null;
		if (ContextProvider.getInstance().getOrganizationContext() != null && ContextProvider.getInstance().getOrganizationContext().getOrganization() != null) {
			organizationId = ContextProvider.getInstance().getOrganizationContext().getOrganization().getIdentifier();
		}

		if (dataSource instanceof IProviderImageDataSource && ((IProviderImageDataSource)dataSource).hasImageOnBlob()) {
			IProviderImageDataSource providerImageDataSource = (IProviderImageDataSource) dataSource;

			//If we don't have a provider to use as a cache key, return null, this won't be cached.
			if (StringUtils.isNullOrEmpty(providerImageDataSource.getProviderID())) {
				return null;
			}

			//If we will need to get the load from an external organization, the cache key will be ORG|<org_id>|Provider|<provider_id>
			if (providerImageDataSource.getOrganization() != null && providerImageDataSource.getOrganization().isExternal()) {
				// An external organization replaces the session organization in the key, so the
				// same provider ID under different organizations gets a different key.
				organizationId = providerImageDataSource.getOrganization().getOrganizationID();
			}

			//Ensure organization id is known
			if (StringUtils.isNullOrEmpty(organizationId)) {
				return null;
			}
			return getOrgKeyPrefix(organizationId) + "Provider|" + providerImageDataSource.getProviderID();
		} else {
			//Don't allow empty URLs
			if (StringUtils.isNullOrEmpty(dataSource.getImageURL())) {
				return null;
			}

			//If organization id is unknown and we are loading from url, we can cache the image, but not
			//under the organization context.
			if (StringUtils.isNullOrEmpty(organizationId)) {
				return dataSource.getImageURL();
			} else {
				return getOrgKeyPrefix(organizationId) + dataSource.getImageURL();
			}
		}
	}

	/**
	 * This is a linear scan over the pending list, and the caller must hold the pendingRequests
	 * lock.
	 */
	private static RedundantCachedImageRequest findPendingRequest(ICacheableImageDataSource imageDataSource) {
		for (RedundantCachedImageRequest request : pendingRequests) {
			if (RedundantCachedImageRequest.getDataSource(request).matchesDataSource(imageDataSource)) {
				return request;
			}
		}
		return null;
	}

	/**
	 * Checks run in order: null, local, cache key, blob provider, then URL. Failed blob photos are
	 * recorded by provider ID alone, so one failure blocks that ID for every organization.
	 */
	private static boolean canLoadImage(IImageDataSource imageDataSource, OrganizationContext organizationContext) {
		//If the image data source is null, we must receive an ImageData source to load
		if (imageDataSource == null) {
			return false;
		}

		//Local images can only be loaded if they hold a drawable.
		if (imageDataSource instanceof LocalImageDataSource) {
			return ((LocalImageDataSource) imageDataSource).getDrawable() != null;
		}

		//If is cacheable, we must be able to access the cache to load the image
		if (imageDataSource instanceof ICacheableImageDataSource && StringUtils.isNullOrEmpty(getCacheKey((ICacheableImageDataSource) imageDataSource))) {
			// A cacheable source with no key is refused outright rather than loaded without
			// caching.
			return false;
		}

		//If is IProviderImageDataSource, we must be able to load a provider image for the organization specified
		if (imageDataSource instanceof IProviderImageDataSource &&
				((IProviderImageDataSource) imageDataSource).hasImageOnBlob()) {
			//Can't load if not compatible with provider photos or the provider ID is missing.
			if (organizationContext == null || organizationContext.getOrganization() == null || !organizationContext.getOrganization().isFeatureAvailable(SupportedFeature.PROVIDER_PHOTOS) ||
					StringUtils.isNullOrEmpty(((IProviderImageDataSource) imageDataSource).getProviderID())) {
				return false;
			}
			//Have we already failed to load an image with the provider id
			return !failedProviderIds.contains(((IProviderImageDataSource) imageDataSource).getProviderID());
		}

		//Image URL must be not null and must have not already failed for this URL
		return !(StringUtils.isNullOrEmpty(imageDataSource.getImageURL()) || !URLUtil.isValidUrl(imageDataSource.getImageURL())) && !failedUrls.contains(imageDataSource.getImageURL());
	}

	/**
	 * Load an image in the currently loaded organization session
	 * @param context A context object to access the device resources
	 * @param dataSource The image data source to load the image from
	 * @param listener The callback for success or failure events
	 */
	public static void loadImage(final Context context, final IImageDataSource dataSource, final IImageLoaderListener listener) {
		loadImageForPatient(context, dataSource, listener, (PatientContext)null);
	}

	/**
	 * @param dataSource The image data source to load the image from
	 * @param organizationContext The context for the organization which the user will see the image in. May be null.
	 * @return True if the image may be loaded for the provided context, false if it does not meet the above criteria, or if loading
	 * an image from the url or provider provided has already failed.
	 */
	public static boolean canLoad(IImageDataSource dataSource, PatientContext organizationContext) {
		return canLoadImage(dataSource, organizationContext);
	}

	/**
	 * @param context A context object so that the drawable can access device resources
	 * @param dataSource The image data source to load the image from
	 * @param listener The callback for success or failure events.
	 * @param patientContext Patient context for loading image. May be null.
	 */
	public static void loadImageForPatient(final Context context, final IImageDataSource dataSource, final IImageLoaderListener listener, final PatientContext patientContext) {
		// A null data source also reaches onImageLoadFailed, and the listener receives null.
		if (!canLoad(dataSource, patientContext)) {
			listener.onImageLoadFailed(dataSource);
			return;
		}

		//Local images can be returned directly.
		if (dataSource instanceof LocalImageDataSource) {
			listener.onImageLoaded(((LocalImageDataSource)dataSource).getDrawable(), dataSource);
			return;
		}

		if (dataSource instanceof ICacheableImageDataSource) {
			//Check in memory cache for image

			String cacheKey = getCacheKey((ICacheableImageDataSource) dataSource);
			//If a cacheKey may be generated, fetch an image from it.
			if (!StringUtils.isNullOrEmpty(cacheKey)) {
				// A cache hit calls the listener synchronously on the calling thread.
				BitmapDrawable cacheDrawable = bitmapCache.get(cacheKey);
				if (cacheDrawable != null) {
					listener.onImageLoaded(cacheDrawable, dataSource);
					return;
				}
			}
		}

		dispatchLoad(context, dataSource, new ImageLoader.ILoadingListener() {
			@Override
			public void onSuccess(BitmapDrawable loadedImage) {
				//If the image was successfully returned from the server, add to the cache.
				if (dataSource instanceof ICacheableImageDataSource) {
					// The key is computed again at completion, so it reflects the session
					// organization at that moment.
					String cacheKey = getCacheKey((ICacheableImageDataSource) dataSource);
					if (!StringUtils.isNullOrEmpty(cacheKey)) {
						getBitmapCache().put(cacheKey, loadedImage);
					}
				}

				//Notify the outer listener of success
				listener.onImageLoaded(loadedImage, dataSource);
			}

			@Override
			public void onFailure() {
				// Recording the failure makes every later canLoad call for this provider ID or URL
				// return false.
				if (dataSource instanceof IProviderImageDataSource && ((IProviderImageDataSource)dataSource).hasImageOnBlob()) {
					getFailedProviderIds().add(((IProviderImageDataSource) dataSource).getProviderID());
				} else {
					getFailedUrls().add(dataSource.getImageURL());
				}
				listener.onImageLoadFailed(dataSource);
			}
		}, patientContext);
	}

	private static void dispatchLoad(final Context context, final IImageDataSource dataSource, final ILoadingListener listener, final PatientContext patientContext) {
		// Blob photos need a patient context to build the request, so without one the load fails.
		if (dataSource instanceof IProviderImageDataSource && ((IProviderImageDataSource)dataSource).hasImageOnBlob()) {
			if (patientContext != null) {
				loadProviderBlobImage(context, (IProviderImageDataSource)dataSource, patientContext, listener);
			} else {
				listener.onFailure();
			}
		} else {
			loadUrlImage(context, dataSource, listener);
		}
	}

	private static void loadProviderBlobImage(final Context context, final IProviderImageDataSource dataSource, final PatientContext patientContext, final ILoadingListener listener) {
		// When the source has no organization, the request sends a null organization ID and
		// external is false.
		blobImageWebService.getProviderBlobPhoto(patientContext, dataSource.getProviderID(), dataSource.getOrganization() == null ? null : dataSource.getOrganization().getOrganizationID(),
				dataSource.getOrganization() != null && dataSource.getOrganization().isExternal(), dataSource.isProviderIdEncrypted()).onComplete(new OnWebServiceCompleteListener<ProviderBlobPhotoResponse>() {
			@Override
			public void onWebServiceComplete(ProviderBlobPhotoResponse response) {
				if (response != null) {
					BitmapDrawable image = response.getDrawable(context);
					if (image != null) {
						listener.onSuccess(image);
					} else {
						listener.onFailure();
					}
				} else {
					listener.onFailure();
				}
			}
		}).onError(new OnWebServiceErrorListener() {
			@Override
			public void onWebServiceError(WebServiceFailedException e) {
				listener.onFailure();
			}
		}).run();
	}

	/**
	 * Provider sources loaded by URL are requested at the 400x400 thumbnail size; all other URL
	 * sources request no size.
	 */
	private static void loadUrlImage(final Context context, final IImageDataSource dataSource, ILoadingListener listener) {
		//Provider images are requested at thumbnail size. Otherwise, pass a null param for size.
		final Size requestedSize = dataSource instanceof IProviderImageDataSource ? thumbnailSize : null;

		//If cacheable, check to see if we have a pending request for the cached image URL.
		if (dataSource instanceof ICacheableImageDataSource) {
			//If a pending request is already created for the thread, add a callback onto the outer listener.
			synchronized (pendingRequests) {
				// A matching request is already loading, so this listener joins it and no second
				// request is started.
				RedundantCachedImageRequest cachedImageRequest = findPendingRequest((ICacheableImageDataSource) dataSource);
				if (cachedImageRequest != null) {
					// From here on the listener is the shared request wrapper, so completion
					// reaches every caller attached to it.
					RedundantCachedImageRequest.getListeners(cachedImageRequest).add(listener);
					return;
				} else {
					//If there is not already a request pending, create a new request and associate this call.
					listener = addPendingRequest((ICacheableImageDataSource) dataSource, listener);
				}
			}
		}

		//Start the new URL request
		final WebService<BitmapUtil.DecodedBitmap> webService = urlImageWebService.getImage(dataSource.getImageURL(), requestedSize);
		// The listener variable is reassigned above, so the callbacks need this final copy of it.
		final ILoadingListener finalListener = listener;
		webService.onComplete(new OnWebServiceCompleteListener<BitmapUtil.DecodedBitmap>() {
			@Override
			public void onWebServiceComplete(BitmapUtil.DecodedBitmap decodedBitmap) {
				if (decodedBitmap == null) {
					finalListener.onFailure();
				} else if (decodedBitmap.hasBitmap()) {
					BitmapDrawable drawable = new BitmapDrawable(context.getResources(), decodedBitmap.getBitmap());
					finalListener.onSuccess(drawable);
				} else if (decodedBitmap.hasSampleSize()) {
					//The response gave a sample size instead of a bitmap; run the request again and decode it with that sample size.
					webService.setResponseProcessor(new ImageResponseProcessor(decodedBitmap, requestedSize));
					// The second run reuses the same service. The response processor and the
					// completion callback are replaced before it runs again.
					webService.onComplete(new OnWebServiceCompleteListener<BitmapUtil.DecodedBitmap>() {
						@Override
						public void onWebServiceComplete(BitmapUtil.DecodedBitmap retryDecodedBitmap) {
							//Return the bitmap if decoded. If not, fail.
							if (retryDecodedBitmap != null && retryDecodedBitmap.hasBitmap()) {
								BitmapDrawable drawable = new BitmapDrawable(context.getResources(), retryDecodedBitmap.getBitmap());
								finalListener.onSuccess(drawable);
							} else {
								finalListener.onFailure();
							}
						}
					});
					webService.run();
				} else {
					finalListener.onFailure();
				}
			}
		});

		webService.onError(new OnWebServiceErrorListener() {
			@Override
			public void onWebServiceError(WebServiceFailedException e) {
				finalListener.onFailure();
			}
		});

		webService.run();
	}

	/**
	 * For example, organization "42" gives the prefix "ORG|42|".
	 */
	private static String getOrgKeyPrefix(String organizationIdentifier) {
		return "ORG|" + organizationIdentifier + "|";
	}

	//Accessors for the caches and pending requests

	static LruCache getBitmapCache() {
		return bitmapCache;
	}

	static HashSet getFailedProviderIds() {
		return failedProviderIds;
	}

	static HashSet getFailedUrls() {
		return failedUrls;
	}

	static List getPendingRequests() {
		return pendingRequests;
	}
}
