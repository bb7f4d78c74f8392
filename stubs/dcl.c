/*
 * Stand-in for the native engine's libdcl, which is not rebuilt here. It holds only the two
 * natives that LEGOMediaPlayerActivity calls, and each just says on stderr that the engine was told.
 */
#include <jni.h>
#include <stdio.h>

JNIEXPORT void JNICALL Java_com_alnolin_dcl_LEGOMediaPlayerActivity_AndroidMoviePlayerOnFinishedPlaying(JNIEnv *env, jobject activity)
{
	fprintf(stderr, "libdcl: engine told AndroidMoviePlayerOnFinishedPlaying\n");
}

JNIEXPORT void JNICALL Java_com_alnolin_dcl_LEGOMediaPlayerActivity_AndroidMoviePlayerOnSurfaceClicked(JNIEnv *env, jobject activity)
{
	fprintf(stderr, "libdcl: engine told AndroidMoviePlayerOnSurfaceClicked\n");
}
