/* Stand-in for the native wheel engine libnative-lib (JNI for app.fenrenor.CoreWrapper.invoker).
 *
 * Wheel boxes travel as labels "left,top,width,height", fractions of the image size (what the
 * detection server answers); "default_car" names the app's default car, whose wheels sit at
 * fixed places.
 *   "detection":  the car input must decode; both labels valid boxes -> "box#box", else "Not_detected".
 *   "catalogReplacement" / "streetReplacement": reads carImageToEngine.(png|jpg) and
 *       rimImageToEngine.jpg (PNG or JPEG bytes) from the folder, pastes the rim, scaled to each box
 *       and clipped to a circle, over the car (bigger when the size code is "1,<inches>"), stamps
 *       watermarkToEngine.png if present, writes the result back at the car input path as PNG and
 *       answers "Success"; a missing or unreadable input or a bad box gives "Failed".
 * Built with: gcc -shared -fPIC ... native-lib.c -lpng -ljpeg -lm
 */
#include <jni.h>
#include <png.h>
#include <jpeglib.h>
#include <setjmp.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct { int w, h; unsigned char *px; } image; /* RGBA, 8 bits each */
typedef struct { float l, t, w, h; } box;              /* fractions of the image size */

static int read_png(const char *path, image *out) {
    png_image im;
    memset(&im, 0, sizeof im);
    im.version = PNG_IMAGE_VERSION;
    if (!png_image_begin_read_from_file(&im, path)) return 0;
    im.format = PNG_FORMAT_RGBA;
    out->px = malloc(PNG_IMAGE_SIZE(im));
    if (!out->px || !png_image_finish_read(&im, NULL, out->px, 0, NULL)) {
        free(out->px);
        png_image_free(&im);
        return 0;
    }
    out->w = im.width;
    out->h = im.height;
    return 1;
}

struct jpeg_fail { struct jpeg_error_mgr mgr; jmp_buf jump; };

static void on_jpeg_error(j_common_ptr info) { longjmp(((struct jpeg_fail *) info->err)->jump, 1); }

static int read_jpeg(const char *path, image *out) {
    FILE *f = fopen(path, "rb");
    struct jpeg_decompress_struct info;
    struct jpeg_fail fail;
    unsigned char *row;
    if (!f) return 0;
    out->px = NULL;
    info.err = jpeg_std_error(&fail.mgr);
    fail.mgr.error_exit = on_jpeg_error;
    if (setjmp(fail.jump)) {
        jpeg_destroy_decompress(&info);
        fclose(f);
        free(out->px);
        return 0;
    }
    jpeg_create_decompress(&info);
    jpeg_stdio_src(&info, f);
    jpeg_read_header(&info, TRUE);
    info.out_color_space = JCS_RGB;
    jpeg_start_decompress(&info);
    out->w = info.output_width;
    out->h = info.output_height;
    /* One block: the pixels, then a row buffer, so an error has one thing to free. */
    out->px = malloc((size_t) out->w * out->h * 4 + (size_t) out->w * 3);
    row = out->px + (size_t) out->w * out->h * 4;
    while (info.output_scanline < info.output_height) {
        unsigned char *dst = out->px + (size_t) info.output_scanline * out->w * 4;
        jpeg_read_scanlines(&info, &row, 1);
        for (int x = 0; x < out->w; x++) {
            memcpy(dst + x * 4, row + x * 3, 3);
            dst[x * 4 + 3] = 255;
        }
    }
    jpeg_finish_decompress(&info);
    jpeg_destroy_decompress(&info);
    fclose(f);
    return 1;
}

/* Decodes by content, not by name: the app writes PNG bytes under .jpg names. */
static int read_image(const char *path, image *out) {
    unsigned char magic[2] = {0, 0};
    FILE *f = fopen(path, "rb");
    if (!f) return 0;
    size_t n = fread(magic, 1, 2, f);
    fclose(f);
    if (n == 2 && magic[0] == 0x89 && magic[1] == 'P') return read_png(path, out);
    if (n == 2 && magic[0] == 0xFF && magic[1] == 0xD8) return read_jpeg(path, out);
    return 0;
}

static int write_png(const char *path, const image *img) {
    png_image im;
    memset(&im, 0, sizeof im);
    im.version = PNG_IMAGE_VERSION;
    im.width = img->w;
    im.height = img->h;
    im.format = PNG_FORMAT_RGBA;
    return png_image_write_to_file(&im, path, 0, img->px, 0, NULL);
}

static int parse_box(const char *label, box *b) {
    char end;
    if (sscanf(label, "%f,%f,%f,%f%c", &b->l, &b->t, &b->w, &b->h, &end) != 4) return 0;
    return b->l >= 0 && b->t >= 0 && b->w > 0 && b->h > 0 && b->l + b->w <= 1.001f && b->t + b->h <= 1.001f;
}

/* The car input: PNG name first, as the app writes one of the two. */
static int car_path(const char *dir, char *path, size_t size) {
    snprintf(path, size, "%s/carImageToEngine.png", dir);
    FILE *f = fopen(path, "rb");
    if (!f) {
        snprintf(path, size, "%s/carImageToEngine.jpg", dir);
        f = fopen(path, "rb");
    }
    if (!f) return 0;
    fclose(f);
    return 1;
}

/* Draws src scaled to pw x ph centred at (cx, cy), clipped to the inscribed ellipse when `round`,
 * blending by the source alpha. */
static void paste(image *dst, const image *src, float cx, float cy, float pw, float ph, int round) {
    int x0 = (int) (cx - pw / 2), y0 = (int) (cy - ph / 2), nw = (int) pw, nh = (int) ph;
    for (int y = 0; y < nh; y++) {
        for (int x = 0; x < nw; x++) {
            int dx = x0 + x, dy = y0 + y;
            float rx = (x + 0.5f) / pw - 0.5f, ry = (y + 0.5f) / ph - 0.5f;
            if (dx < 0 || dy < 0 || dx >= dst->w || dy >= dst->h) continue;
            if (round && rx * rx + ry * ry > 0.25f) continue;
            const unsigned char *s = src->px + ((size_t) (y * src->h / nh) * src->w + x * src->w / nw) * 4;
            unsigned char *d = dst->px + ((size_t) dy * dst->w + dx) * 4;
            for (int c = 0; c < 3; c++) d[c] = (unsigned char) ((s[c] * s[3] + d[c] * (255 - s[3])) / 255);
        }
    }
}

static const char *replace(const char *dir, const char *first, const char *second, const char *size) {
    char path[4096], rim_path[4096], mark_path[4096];
    image car = {0}, rim = {0}, mark = {0};
    box boxes[2];
    const char *answer = "Failed";
    float scale = 1.0f;
    int inches;

    if (strcmp(first, "default_car") == 0) {
        /* The default car's fixed wheel places (the picture itself is a plain placeholder):
         * centres at 26.7% and 73.3% of the width and 75% of the height, 19.5% of the width across. */
        box left = {0.170f, 0.0f, 0.195f, 0.0f}, right = {0.636f, 0.0f, 0.195f, 0.0f};
        boxes[0] = left;
        boxes[1] = right;
    } else if (!parse_box(first, &boxes[0]) || !parse_box(second, &boxes[1])) {
        return answer;
    }
    if (sscanf(size, "1,%d", &inches) == 1) scale = 1.0f + 0.03f * (inches > 14 ? inches - 14 : 1);
    snprintf(rim_path, sizeof rim_path, "%s/rimImageToEngine.jpg", dir);
    if (!car_path(dir, path, sizeof path) || !read_image(path, &car)) return answer;
    if (read_image(rim_path, &rim)) {
        for (int i = 0; i < 2; i++) {
            float w = boxes[i].w * car.w, h = boxes[i].h * car.h, side = (w > h ? w : h) * scale;
            float cy = strcmp(first, "default_car") == 0 ? 0.75f * car.h : (boxes[i].t + boxes[i].h / 2) * car.h;
            paste(&car, &rim, (boxes[i].l + boxes[i].w / 2) * car.w, cy, side, side, 1);
        }
        snprintf(mark_path, sizeof mark_path, "%s/watermarkToEngine.png", dir);
        if (read_image(mark_path, &mark)) {
            float mw = car.w * 0.2f, mh = mw * mark.h / mark.w;
            paste(&car, &mark, car.w - mw / 2 - 4, car.h - mh / 2 - 4, mw, mh, 0);
        }
        if (write_png(path, &car)) answer = "Success";
    }
    free(car.px);
    free(rim.px);
    free(mark.px);
    return answer;
}

static const char *detect(const char *dir, const char *first, const char *second, char *out, size_t size) {
    char path[4096];
    image car = {0};
    box a, b;
    if (!car_path(dir, path, sizeof path) || !read_image(path, &car)) return "Failed";
    free(car.px);
    if (!parse_box(first, &a) || !parse_box(second, &b)) return "Not_detected";
    snprintf(out, size, "%s#%s", first, second);
    return out;
}

JNIEXPORT jstring JNICALL Java_app_fenrenor_CoreWrapper_invoker(JNIEnv *env, jobject self, jstring cacheDir,
        jstring firstLabel, jstring secondLabel, jstring immutableValue, jstring semiMutableValue) {
    const char *dir = (*env)->GetStringUTFChars(env, cacheDir, NULL);
    const char *first = (*env)->GetStringUTFChars(env, firstLabel, NULL);
    const char *second = (*env)->GetStringUTFChars(env, secondLabel, NULL);
    const char *mode = (*env)->GetStringUTFChars(env, immutableValue, NULL);
    const char *size = (*env)->GetStringUTFChars(env, semiMutableValue, NULL);
    char out[1024];
    const char *answer = "Failed";
    (void) self;

    if (strcmp(mode, "detection") == 0) {
        answer = detect(dir, first, second, out, sizeof out);
    } else if (strcmp(mode, "catalogReplacement") == 0 || strcmp(mode, "streetReplacement") == 0) {
        answer = replace(dir, first, second, size);
    }
    jstring result = (*env)->NewStringUTF(env, answer);
    (*env)->ReleaseStringUTFChars(env, cacheDir, dir);
    (*env)->ReleaseStringUTFChars(env, firstLabel, first);
    (*env)->ReleaseStringUTFChars(env, secondLabel, second);
    (*env)->ReleaseStringUTFChars(env, immutableValue, mode);
    (*env)->ReleaseStringUTFChars(env, semiMutableValue, size);
    return result;
}
