/*
 * Stand-in for libEndeavourT2-jni, the maker's native driver of the DVB-T2 tuner family behind
 * com.api.EndeavourT2, which can't be had. It has only the natives that Bridge's DVB-T2 family
 * calls. Each is a register read or write, or a command, on the device in the frames the other
 * families' drivers use, moved through EndeavourT2.busTx/busRx (com.api.Bus) as the library does.
 * It keeps the DVB-T family's registers: bus 8 0xF999 bit 0 is the lock, 0xF993 switches the PID
 * filter, 0xF996-0xF997, 0xF995 and 0xF994 load a PID into a slot.
 */
#include <jni.h>

static int sequence;

/* Sends frame (body up to end, checksum appended) and reads a reply of count data bytes into
 * data, unless count < 0; returns the bus error or the reply's status. */
static jlong transfer(JNIEnv *env, jobject self, int *frame, int end, int count, int *data)
{
	jclass cls = (*env)->GetObjectClass(env, self);
	int sum = 0, i;
	for (i = 1; i < end; i += 2)
		sum += (frame[i] << 8) + (i + 1 < end ? frame[i + 1] : 0);
	frame[0] = end + 1;
	frame[end] = (~sum >> 8) & 0xFF;
	frame[end + 1] = ~sum & 0xFF;
	jintArray out = (*env)->NewIntArray(env, end + 2);
	(*env)->SetIntArrayRegion(env, out, 0, end + 2, frame);
	jlong status = (*env)->CallStaticLongMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "busTx", "(I[I)J"), 0, out);
	if (status != 0 || count < 0)
		return status;
	int reply[64];
	jintArray in = (*env)->NewIntArray(env, count + 5);
	status = (*env)->CallStaticLongMethod(env, cls, (*env)->GetStaticMethodID(env, cls, "busRx", "(I[I)J"), 0, in);
	if (status != 0)
		return status;
	(*env)->GetIntArrayRegion(env, in, 0, count + 5, reply);
	for (i = 0; i < count; i++)
		data[i] = reply[3 + i];
	return reply[2];
}

/* Reads (command 0) or writes (command 1) count bytes of registers from address on bus. */
static jlong registers(JNIEnv *env, jobject self, int command, int bus, int address, int count, int *data)
{
	int frame[64] = {0, bus << 4, command, sequence++ & 0xFF, count, 2,
			(address >> 24) & 0xFF, (address >> 16) & 0xFF, (address >> 8) & 0xFF, address & 0xFF};
	int i;
	for (i = 0; command == 1 && i < count; i++)
		frame[10 + i] = data[i];
	return transfer(env, self, frame, command == 1 ? 10 + count : 10, command == 1 ? 0 : count, data);
}

static jlong write1(JNIEnv *env, jobject self, int address, int value)
{
	return registers(env, self, 1, 8, address, 1, &value);
}

static jlong lock(JNIEnv *env, jobject self, jboolean *locked)
{
	int value = 0;
	jlong status = registers(env, self, 0, 8, 0xF999, 1, &value);
	*locked = status == 0 && (value & 1);
	return status;
}

/* The chip answers its identity (revision and chip id at 0x1222 on bus 0). */
JNIEXPORT jlong JNICALL Java_com_api_EndeavourT2_init(JNIEnv *env, jobject self)
{
	int identity[3];
	return registers(env, self, 0, 0, 0x1222, 3, identity);
}

/* Command 0x23 reboots the chip; no reply is read. */
JNIEXPORT jlong JNICALL Java_com_api_EndeavourT2_IT9300_1reboot(JNIEnv *env, jobject self, jint devId)
{
	int frame[8] = {0, 0, 0x23, sequence++ & 0xFF};
	return transfer(env, self, frame, 4, -1, NULL);
}

JNIEXPORT jlong JNICALL Java_com_api_EndeavourT2_IT9300_1simplePidFilter_1SetMode(JNIEnv *env, jobject self, jint devId, jint index, jint enable)
{
	return write1(env, self, 0xF993, enable);
}

JNIEXPORT jlong JNICALL Java_com_api_EndeavourT2_IT9300_1simplePidFilter_1AddPid(JNIEnv *env, jobject self, jint devId, jint index, jint pid, jint i)
{
	int value[2] = {pid & 0xFF, (pid >> 8) & 0xFF};
	jlong status = registers(env, self, 1, 8, 0xF996, 2, value);
	if (status == 0)
		status = write1(env, self, 0xF995, i);
	return status == 0 ? write1(env, self, 0xF994, 1) : status;
}

JNIEXPORT jlong JNICALL Java_com_api_EndeavourT2_checkLock(JNIEnv *env, jobject self, jbooleanArray status)
{
	jboolean locked;
	jlong ret = lock(env, self, &locked);
	(*env)->SetBooleanArrayRegion(env, status, 0, 1, &locked);
	return ret;
}

/* Tunes by clearing the lock latch, which the chip sets again once it locks on the channel. */
JNIEXPORT jlong JNICALL Java_com_api_EndeavourT2_set_1DVBT2(JNIEnv *env, jobject self, jint frequency, jint bandwidth, jbooleanArray status)
{
	jlong ret = write1(env, self, 0xF999, 0);
	return ret == 0 ? Java_com_api_EndeavourT2_checkLock(env, self, status) : ret;
}

/* Strength and quality are full when locked, else 0; no block is uncorrectable. */
JNIEXPORT jlong JNICALL Java_com_api_EndeavourT2_getSS(JNIEnv *env, jobject self, jintArray strength, jintArray quality, jintArray unc)
{
	jboolean locked;
	jlong ret = lock(env, self, &locked);
	jint full = locked ? 100 : 0, none = 0;
	(*env)->SetIntArrayRegion(env, strength, 0, 1, &full);
	(*env)->SetIntArrayRegion(env, quality, 0, 1, &full);
	(*env)->SetIntArrayRegion(env, unc, 0, 1, &none);
	return ret;
}

JNIEXPORT jlong JNICALL Java_com_api_EndeavourT2_getBER(JNIEnv *env, jobject self, jdoubleArray ber)
{
	jdouble none = 0;
	(*env)->SetDoubleArrayRegion(env, ber, 0, 1, &none);
	return 0;
}
