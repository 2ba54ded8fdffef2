/*
 * Native half of com.fenvotec.sammi_touch_tectoy.SerialPort: opens a tty in raw mode at a baud
 * rate and hands its descriptor to Java as a FileDescriptor; closes it again.
 */
#include <fcntl.h>
#include <jni.h>
#include <termios.h>
#include <unistd.h>

static speed_t to_speed(jint baud_rate) {
    switch (baud_rate) {
        case 50: return B50;
        case 75: return B75;
        case 110: return B110;
        case 134: return B134;
        case 150: return B150;
        case 200: return B200;
        case 300: return B300;
        case 600: return B600;
        case 1200: return B1200;
        case 1800: return B1800;
        case 2400: return B2400;
        case 4800: return B4800;
        case 9600: return B9600;
        case 19200: return B19200;
        case 38400: return B38400;
        case 57600: return B57600;
        case 115200: return B115200;
        case 230400: return B230400;
        case 460800: return B460800;
        case 500000: return B500000;
        case 576000: return B576000;
        case 921600: return B921600;
        case 1000000: return B1000000;
        case 1152000: return B1152000;
        case 1500000: return B1500000;
        case 2000000: return B2000000;
        case 2500000: return B2500000;
        case 3000000: return B3000000;
        case 3500000: return B3500000;
        case 4000000: return B4000000;
        default: return (speed_t) -1;
    }
}

static jfieldID descriptor_field(JNIEnv *env) {
    jclass fd_class = (*env)->FindClass(env, "java/io/FileDescriptor");
    return (*env)->GetFieldID(env, fd_class, "fd", "I");
}

JNIEXPORT jobject JNICALL
Java_com_fenvotec_sammi_1touch_1tectoy_SerialPort_open(JNIEnv *env, jclass cls, jstring path,
                                                      jint baud_rate, jint flags) {
    speed_t speed = to_speed(baud_rate);
    if (speed == (speed_t) -1) return NULL;

    const char *device = (*env)->GetStringUTFChars(env, path, NULL);
    int fd = open(device, O_RDWR | O_NOCTTY | flags);
    (*env)->ReleaseStringUTFChars(env, path, device);
    if (fd == -1) return NULL;

    struct termios cfg;
    if (tcgetattr(fd, &cfg) != 0) {
        close(fd);
        return NULL;
    }
    cfmakeraw(&cfg);
    cfsetispeed(&cfg, speed);
    cfsetospeed(&cfg, speed);
    if (tcsetattr(fd, TCSANOW, &cfg) != 0) {
        close(fd);
        return NULL;
    }

    jclass fd_class = (*env)->FindClass(env, "java/io/FileDescriptor");
    jobject descriptor = (*env)->NewObject(env, fd_class,
                                           (*env)->GetMethodID(env, fd_class, "<init>", "()V"));
    (*env)->SetIntField(env, descriptor, descriptor_field(env), fd);
    return descriptor;
}

JNIEXPORT void JNICALL
Java_com_fenvotec_sammi_1touch_1tectoy_SerialPort_close(JNIEnv *env, jobject thiz) {
    jclass port_class = (*env)->GetObjectClass(env, thiz);
    jobject descriptor = (*env)->GetObjectField(
            env, thiz, (*env)->GetFieldID(env, port_class, "mFd", "Ljava/io/FileDescriptor;"));
    if (descriptor == NULL) return;
    jfieldID fd_field = descriptor_field(env);
    int fd = (*env)->GetIntField(env, descriptor, fd_field);
    if (fd >= 0) close(fd);
    /* The streams share the descriptor: mark it closed so that they do not reuse the number. */
    (*env)->SetIntField(env, descriptor, fd_field, -1);
}
