/*
 * Stand-in for the app's native library "videostreamer" (libvideostreamer.so), the host part
 * behind com.quatevio.fotoslides.FunctionsJNI.
 *
 * Only the entry points that Engine/VideoProcessor calls are implemented:
 *   createWrapper, initAudioFile, initFile, loadFile, initOutFile, startWriting,
 *   createFirstImage, stop.
 * The calls only collect the job (output path and size, optional raw PCM sound, the photos with
 * their durations, in call order); stop() then renders the MP4 by running Debian's ffmpeg
 * through fork/execvp with an argv array (no shell, so paths with spaces stay one argument) and
 * waits for it with waitpid.
 *
 * Build (JAVA_HOME=/usr/lib/jvm/java-17-openjdk-amd64):
 *   gcc -shared -fPIC -O2 -I$JAVA_HOME/include -I$JAVA_HOME/include/linux \
 *       -o libvideostreamer.so stubs/native/videostreamer.c
 */

#include <jni.h>

#include <errno.h>
#include <fcntl.h>
#include <math.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <sys/types.h>
#include <sys/wait.h>
#include <unistd.h>

#define FPS 25

typedef struct {
    char *path;
    double duration; /* seconds, > 0 */
} image_entry;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static char *g_out_path;
static int g_width;
static int g_height;
static char *g_audio_path;
static image_entry *g_images;
static size_t g_image_count;
static size_t g_image_cap;

static void vs_log(const char *fmt, ...)
{
    va_list ap;
    fputs("videostreamer: ", stderr);
    va_start(ap, fmt);
    vfprintf(stderr, fmt, ap);
    va_end(ap);
    fputc('\n', stderr);
    fflush(stderr);
}

/* Must be called with g_lock held. */
static void reset_state(void)
{
    size_t i;
    for (i = 0; i < g_image_count; i++)
        free(g_images[i].path);
    free(g_images);
    g_images = NULL;
    g_image_count = 0;
    g_image_cap = 0;
    free(g_out_path);
    g_out_path = NULL;
    free(g_audio_path);
    g_audio_path = NULL;
    g_width = 0;
    g_height = 0;
}

/* Copies a Java string into a malloc'ed modified-UTF-8 C string (NULL for a null string). */
static char *dup_jstring(JNIEnv *env, jstring s)
{
    const char *chars;
    char *copy;
    if (s == NULL)
        return NULL;
    chars = (*env)->GetStringUTFChars(env, s, NULL);
    if (chars == NULL)
        return NULL; /* OutOfMemoryError pending */
    copy = strdup(chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return copy;
}

/*
 * Formats seconds as "S.ffffff" without printf's %f, which follows LC_NUMERIC and could
 * print a decimal comma inside the JVM.
 */
static char *format_seconds(double seconds)
{
    char buf[64];
    long long micros;
    if (!(seconds > 0))
        seconds = 0;
    micros = llround(seconds * 1000000.0);
    snprintf(buf, sizeof buf, "%lld.%06lld", micros / 1000000, micros % 1000000);
    return strdup(buf);
}

/* "file:" keeps ffmpeg from reading a colon in the path as a protocol name. */
static char *file_url(const char *path)
{
    size_t n = strlen(path);
    char *url = malloc(n + 6);
    if (url == NULL)
        return NULL;
    memcpy(url, "file:", 5);
    memcpy(url + 5, path, n + 1);
    return url;
}

static char *str_printf(const char *fmt, ...)
{
    va_list ap;
    int n;
    char *s;
    va_start(ap, fmt);
    n = vsnprintf(NULL, 0, fmt, ap);
    va_end(ap);
    if (n < 0)
        return NULL;
    s = malloc((size_t)n + 1);
    if (s == NULL)
        return NULL;
    va_start(ap, fmt);
    vsnprintf(s, (size_t)n + 1, fmt, ap);
    va_end(ap);
    return s;
}

/* A growable argv; every element is malloc'ed so it can be freed uniformly. */
typedef struct {
    char **v;
    size_t n;
    size_t cap;
    int failed;
} argv_t;

static void arg_add_owned(argv_t *a, char *s)
{
    if (s == NULL) {
        a->failed = 1;
        return;
    }
    if (a->n + 2 > a->cap) {
        size_t cap = a->cap ? a->cap * 2 : 64;
        char **v = realloc(a->v, cap * sizeof *v);
        if (v == NULL) {
            free(s);
            a->failed = 1;
            return;
        }
        a->v = v;
        a->cap = cap;
    }
    a->v[a->n++] = s;
    a->v[a->n] = NULL;
}

static void arg_add(argv_t *a, const char *s)
{
    arg_add_owned(a, strdup(s));
}

static void arg_free(argv_t *a)
{
    size_t i;
    for (i = 0; i < a->n; i++)
        free(a->v[i]);
    free(a->v);
    a->v = NULL;
    a->n = a->cap = 0;
}

/* Runs argv[0] from PATH with stdin from /dev/null and stdout sent to stderr; returns the exit status or -1. */
static int run_process(char **argv)
{
    pid_t pid;
    int status;

    fflush(stdout);
    fflush(stderr);
    pid = fork();
    if (pid < 0) {
        vs_log("fork failed: %s", strerror(errno));
        return -1;
    }
    if (pid == 0) {
        /* Child: only async-signal-safe calls until exec. stdin must not be the JVM's (a
         * forked test JVM may talk to its parent over it), nor may stdout carry ffmpeg output. */
        int devnull = open("/dev/null", O_RDONLY);
        if (devnull >= 0) {
            dup2(devnull, STDIN_FILENO);
            if (devnull != STDIN_FILENO)
                close(devnull);
        }
        dup2(STDERR_FILENO, STDOUT_FILENO);
        execvp(argv[0], argv);
        _exit(127);
    }
    for (;;) {
        pid_t r = waitpid(pid, &status, 0);
        if (r == pid)
            break;
        if (r < 0 && errno == EINTR)
            continue;
        vs_log("waitpid failed: %s", strerror(errno));
        return -1;
    }
    if (WIFEXITED(status))
        return WEXITSTATUS(status);
    if (WIFSIGNALED(status))
        vs_log("ffmpeg killed by signal %d", WTERMSIG(status));
    return -1;
}

/* Builds the ffmpeg command for the collected job; with g_lock held. Returns 0 on success. */
static int build_command(argv_t *a, long long *frames_out)
{
    size_t i, used = 0;
    long long prev_frame = 0, total_frames = 0;
    double cumulative = 0;
    int w = g_width, h = g_height;
    char *filter = NULL;
    size_t filter_len = 0;
    FILE *fs;
    int audio = 0;
    struct stat st;

    /* yuv420p needs even dimensions. */
    w &= ~1;
    h &= ~1;
    if (w < 2 || h < 2) {
        vs_log("invalid video size %dx%d", g_width, g_height);
        return -1;
    }

    if (g_audio_path != NULL) {
        if (stat(g_audio_path, &st) == 0 && S_ISREG(st.st_mode) && st.st_size > 0)
            audio = 1;
        else
            vs_log("audio file %s missing or empty; writing video without sound", g_audio_path);
    }

    fs = open_memstream(&filter, &filter_len);
    if (fs == NULL)
        return -1;

    arg_add(a, "ffmpeg");
    arg_add(a, "-nostdin");
    arg_add(a, "-hide_banner");
    arg_add(a, "-loglevel");
    arg_add(a, "error");
    arg_add(a, "-y");

    for (i = 0; i < g_image_count; i++) {
        long long end_frame, n;
        /* Frame boundaries come from the running sum so rounding never accumulates. */
        cumulative += g_images[i].duration;
        end_frame = llround(cumulative * FPS);
        n = end_frame - prev_frame;
        if (n <= 0)
            continue; /* shorter than one frame at this position */
        prev_frame = end_frame;
        total_frames += n;

        arg_add(a, "-f");
        arg_add(a, "image2");
        arg_add(a, "-pattern_type");
        arg_add(a, "none"); /* a '%' in a file name is not a sequence pattern */
        arg_add(a, "-loop");
        arg_add(a, "1");
        arg_add(a, "-framerate");
        arg_add(a, "25");
        arg_add(a, "-t");
        arg_add_owned(a, format_seconds((double)n / FPS));
        arg_add(a, "-i");
        arg_add_owned(a, file_url(g_images[i].path));

        fprintf(fs,
                "[%zu:v]scale=%d:%d:force_original_aspect_ratio=decrease,"
                "pad=%d:%d:(ow-iw)/2:(oh-ih)/2:color=black,setsar=1,fps=25,format=yuv420p[v%zu];",
                used, w, h, w, h, used);
        used++;
    }

    if (used == 0) {
        fclose(fs);
        free(filter);
        vs_log("no images with a positive duration; no video written");
        return -1;
    }

    for (i = 0; i < used; i++)
        fprintf(fs, "[v%zu]", i);
    fprintf(fs, "concat=n=%zu:v=1:a=0[vout]", used);
    if (fclose(fs) != 0) {
        free(filter);
        return -1;
    }

    if (audio) {
        arg_add(a, "-f");
        arg_add(a, "s16le");
        arg_add(a, "-ar");
        arg_add(a, "44100");
        arg_add(a, "-ac");
        arg_add(a, "2");
        arg_add(a, "-i");
        arg_add_owned(a, file_url(g_audio_path));
    }

    arg_add(a, "-filter_complex");
    arg_add_owned(a, filter);
    arg_add(a, "-map");
    arg_add(a, "[vout]");
    if (audio) {
        arg_add(a, "-map");
        arg_add_owned(a, str_printf("%zu:a", used));
        arg_add(a, "-c:a");
        arg_add(a, "aac");
        arg_add(a, "-b:a");
        arg_add(a, "128k");
    }
    arg_add(a, "-c:v");
    arg_add(a, "libx264");
    arg_add(a, "-pix_fmt");
    arg_add(a, "yuv420p");
    arg_add(a, "-r");
    arg_add(a, "25");
    arg_add(a, "-t");
    arg_add_owned(a, format_seconds((double)total_frames / FPS));
    arg_add(a, "-f");
    arg_add(a, "mp4");
    arg_add_owned(a, file_url(g_out_path));

    *frames_out = total_frames;
    return a->failed ? -1 : 0;
}

JNIEXPORT void JNICALL Java_com_quatevio_fotoslides_FunctionsJNI_createWrapper(JNIEnv *env, jclass cls)
{
    (void)env;
    (void)cls;
    pthread_mutex_lock(&g_lock);
    reset_state();
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_quatevio_fotoslides_FunctionsJNI_initAudioFile(JNIEnv *env, jclass cls, jstring path)
{
    char *p = dup_jstring(env, path);
    (void)cls;
    pthread_mutex_lock(&g_lock);
    free(g_audio_path);
    g_audio_path = (p != NULL && p[0] != '\0') ? p : NULL;
    if (g_audio_path == NULL)
        free(p);
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_quatevio_fotoslides_FunctionsJNI_initFile(JNIEnv *env, jclass cls, jstring outputFile,
                                                                          jint width, jint height)
{
    char *p = dup_jstring(env, outputFile);
    (void)cls;
    pthread_mutex_lock(&g_lock);
    free(g_out_path);
    g_out_path = p;
    g_width = width;
    g_height = height;
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_quatevio_fotoslides_FunctionsJNI_loadFile(JNIEnv *env, jclass cls)
{
    (void)env;
    (void)cls;
}

JNIEXPORT void JNICALL Java_com_quatevio_fotoslides_FunctionsJNI_initOutFile(JNIEnv *env, jclass cls)
{
    (void)env;
    (void)cls;
    pthread_mutex_lock(&g_lock);
    if (g_out_path == NULL)
        vs_log("initOutFile before initFile");
    pthread_mutex_unlock(&g_lock);
}

JNIEXPORT void JNICALL Java_com_quatevio_fotoslides_FunctionsJNI_startWriting(JNIEnv *env, jclass cls)
{
    (void)env;
    (void)cls;
}

JNIEXPORT jdouble JNICALL Java_com_quatevio_fotoslides_FunctionsJNI_createFirstImage(JNIEnv *env, jclass cls,
                                                                                     jstring image, jdouble frameDuration,
                                                                                     jdouble sumDuration, jint width,
                                                                                     jint height)
{
    char *p;
    (void)cls;
    if (image == NULL || !(frameDuration > 0) || isinf(frameDuration))
        return sumDuration;
    p = dup_jstring(env, image);
    if (p == NULL)
        return sumDuration;

    pthread_mutex_lock(&g_lock);
    if (g_image_count == g_image_cap) {
        size_t cap = g_image_cap ? g_image_cap * 2 : 16;
        image_entry *v = realloc(g_images, cap * sizeof *v);
        if (v == NULL) {
            pthread_mutex_unlock(&g_lock);
            free(p);
            return sumDuration;
        }
        g_images = v;
        g_image_cap = cap;
    }
    g_images[g_image_count].path = p;
    g_images[g_image_count].duration = frameDuration;
    g_image_count++;
    /* Size from initFile wins; this one only fills in if initFile gave none. */
    if (g_width <= 0 || g_height <= 0) {
        g_width = width;
        g_height = height;
    }
    pthread_mutex_unlock(&g_lock);
    return sumDuration + frameDuration;
}

JNIEXPORT void JNICALL Java_com_quatevio_fotoslides_FunctionsJNI_stop(JNIEnv *env, jclass cls)
{
    argv_t a = {0};
    long long frames = 0;
    int rc;
    (void)env;
    (void)cls;

    pthread_mutex_lock(&g_lock);
    if (g_out_path == NULL) {
        vs_log("stop without initFile; nothing written");
        reset_state();
        pthread_mutex_unlock(&g_lock);
        return;
    }
    rc = build_command(&a, &frames);
    reset_state();
    pthread_mutex_unlock(&g_lock);

    if (rc != 0) {
        arg_free(&a);
        return;
    }
    rc = run_process(a.v);
    if (rc != 0)
        vs_log("ffmpeg exited with status %d (127: ffmpeg not found)", rc);
    arg_free(&a);
}
