//シームカービングによる物体消去(NextActivityのJNI)
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define ERASE 100000000000000LL	//消去画素のエネルギー(負にする)
#define KEEP 100000000LL		//保護画素のエネルギー

static signed char *msk;		//マスク -1:消去 1:保護 0:なし

//マスクを保存する(bufは呼び出し側ですぐ再利用される)
JNIEXPORT void JNICALL Java_jp_gr_javaconf_mtech_SpaceEraserFree_NextActivity_SeamcarvingSetmskjni(
		JNIEnv *env, jobject obj, jintArray buf, jint w, jint h)
{
	jint *p = (*env)->GetIntArrayElements(env, buf, NULL);
	free(msk);
	msk = malloc(w * h);
	for (int i = 0; i < w * h; i++) {
		int g = (p[i] >> 8) & 255, r = (p[i] >> 16) & 255;
		//透明は未マーク、緑ペンは保護、マゼンタペンは消去
		msk[i] = ((unsigned)p[i] >> 24) == 0 ? 0 : (g > r ? 1 : -1);
	}
	(*env)->ReleaseIntArrayElements(env, buf, p, JNI_ABORT);
}

//2画素のRGBの差の合計
static int diff(jint a, jint b)
{
	int d = 0;
	for (int s = 0; s < 24; s += 8) d += abs(((a >> s) & 255) - ((b >> s) & 255));
	return d;
}

//幅cw(行の間隔w)の画像で最小エネルギーの縦シームを求め、各行の列をseamに入れる
static void FindSeam(const jint *img, const signed char *lab, int cw, int w, int h, long long *m, int *seam)
{
	for (int y = 0; y < h; y++) {
		const jint *p = img + y * w;
		const jint *up = img + (y > 0 ? y - 1 : y) * w, *dn = img + (y < h - 1 ? y + 1 : y) * w;
		long long *m0 = m + y * w;
		for (int x = 0; x < cw; x++) {
			long long e = diff(p[x > 0 ? x - 1 : x], p[x < cw - 1 ? x + 1 : x]) + diff(up[x], dn[x]);
			if (lab[y * w + x] < 0) e -= ERASE;
			else if (lab[y * w + x] > 0) e += KEEP;
			if (y > 0) {
				long long *m1 = m0 - w, b = m1[x];
				if (x > 0 && m1[x - 1] < b) b = m1[x - 1];
				if (x < cw - 1 && m1[x + 1] < b) b = m1[x + 1];
				e += b;
			}
			m0[x] = e;
		}
	}
	int x = 0;
	for (int i = 1; i < cw; i++) if (m[(h - 1) * w + i] < m[(h - 1) * w + x]) x = i;
	for (int y = h - 1; y >= 0; y--) {
		seam[y] = x;
		if (y == 0) break;
		long long *m1 = m + (y - 1) * w;
		int b = x;
		if (x > 0 && m1[x - 1] < m1[b]) b = x - 1;
		if (x < cw - 1 && m1[x + 1] < m1[b]) b = x + 1;
		x = b;
	}
}

//シームを取り除いて右側を詰める(idxがあれば一緒に詰める)
static void RemoveSeam(jint *img, signed char *lab, int *idx, int cw, int w, int h, const int *seam)
{
	for (int y = 0; y < h; y++) {
		int i = y * w + seam[y], n = cw - seam[y] - 1;
		memmove(img + i, img + i + 1, n * sizeof *img);
		memmove(lab + i, lab + i + 1, n);
		if (idx) memmove(idx + i, idx + i + 1, n * sizeof *idx);
	}
}

//mode 2:マスクの消去部分をシームの削除で取り除き、同じ数のシームを挿入して元の大きさに戻す
JNIEXPORT void JNICALL Java_jp_gr_javaconf_mtech_SpaceEraserFree_NextActivity_Seamcarvingjni(
		JNIEnv *env, jobject obj, jintArray buf, jint w, jint h, jint mode)
{
	if (mode != 2 || msk == NULL) return;
	jint *img = (*env)->GetIntArrayElements(env, buf, NULL);
	signed char *lab = malloc(w * h), *tlab = malloc(w * h);
	jint *tmp = malloc(w * h * sizeof *tmp);
	int *idx = malloc(w * h * sizeof *idx), *seam = malloc(h * sizeof *seam), *dup = calloc(w * h, sizeof *dup);
	long long *m = malloc(w * h * sizeof *m);
	int left = 0, cw = w;
	memcpy(lab, msk, w * h);
	for (int i = 0; i < w * h; i++) if (lab[i] < 0) left++;

	//消去画素がなくなるまでシームを削除する
	while (left > 0 && cw > 1) {
		FindSeam(img, lab, cw, w, h, m, seam);
		for (int y = 0; y < h; y++) if (lab[y * w + seam[y]] < 0) left--;
		RemoveSeam(img, lab, NULL, cw, w, h, seam);
		cw--;
	}

	//複写した画像から低エネルギーのシームを順に除き、同じシームを二度選ばないようにして複製する画素を決める
	for (int n = w - cw, k = 0; n > 0; n--, k--) {
		if (k == 0) {
			k = cw;
			memcpy(tmp, img, w * h * sizeof *tmp);
			memcpy(tlab, lab, w * h);
			for (int i = 0; i < w * h; i++) idx[i] = i % w;
		}
		FindSeam(tmp, tlab, k, w, h, m, seam);
		for (int y = 0; y < h; y++) dup[y * w + idx[y * w + seam[y]]]++;
		RemoveSeam(tmp, tlab, idx, k, w, h, seam);
	}

	//各行を広げる:複製する画素の後ろに、右隣(右端では左隣)との平均を入れる
	if (cw < w) for (int y = 0; y < h; y++) {
		jint *row = tmp, *out = img + y * w;
		memcpy(row, out, cw * sizeof *row);
		for (int x = 0, o = 0; x < cw; x++) {
			unsigned a = row[x], b = row[x < cw - 1 ? x + 1 : (x > 0 ? x - 1 : x)];
			out[o++] = a;
			for (int d = dup[y * w + x]; d > 0; d--) out[o++] = (a & b) + (((a ^ b) & 0xFEFEFEFEu) >> 1);
		}
	}

	free(lab); free(tlab); free(tmp); free(idx); free(seam); free(dup); free(m);
	(*env)->ReleaseIntArrayElements(env, buf, img, 0);
}
