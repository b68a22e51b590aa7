package com.brivitra.patientengagement.core.images;

public interface ICacheableImageDataSource {
}
