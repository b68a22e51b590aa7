package com.brivitra.patientengagement.core.images;

import com.brivitra.patientengagement.core.model.IOrganizationInfo;

/**
 * <p>Interface exposing data necessary to load a provider image.</p>
 */
public interface IProviderImageDataSource extends ICacheableImageDataSource {

	/**
	 * @return the provider ID to use for an image request.
	 */
	String getProviderID();

	/**
	 * @return Whether or not this instance is to load from Blob. If false, this will fallback to {@link ICacheableImageDataSource#getImageURL()}
	 */
	boolean hasImageOnBlob();

	/**
	 * @return the organization for the image request
	 */
	IOrganizationInfo getOrganization();

	/**
	 * @return whether or not the provider ID is encrypted.
	 */
	boolean isProviderIdEncrypted();

	/**
	 * Two sources match only when they share the provider ID, the blob flag and the encryption
	 * flag. Organization IDs are compared only when both sides have an organization, so a missing
	 * organization on either side matches any organization. This source's provider ID must be
	 * non-null.
	 */
	@Override
	default boolean matchesDataSource(ICacheableImageDataSource dataSource) {
		if (!(dataSource instanceof IProviderImageDataSource)) {
			return false;
		}
		IProviderImageDataSource providerImageDataSource = (IProviderImageDataSource)dataSource;
		if (!this.getProviderID().equals(providerImageDataSource.getProviderID())) {
			return false;
		}
		if (this.getOrganization() != null && providerImageDataSource.getOrganization() != null &&
				!this.getOrganization().getOrganizationID().equals(providerImageDataSource.getOrganization().getOrganizationID())) {
			return false;
		}
		if (this.hasImageOnBlob() != providerImageDataSource.hasImageOnBlob()) {
			return false;
		}
		if (this.isProviderIdEncrypted() != providerImageDataSource.isProviderIdEncrypted()) {
			return false;
		}

		return true;
	}
}
