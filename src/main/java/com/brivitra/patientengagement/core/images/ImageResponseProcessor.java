package com.brivitra.patientengagement.core.images;

public class ImageResponseProcessor {
}
