package dortera.shared;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

/**
 * The LAME encoder, handed on to jump3r (a pure-Java port of LAME). init starts a new MP3 stream;
 * encode and flush return the number of bytes placed in mp3buf, or a negative LAME error.
 */
public class myLame {
	private static Lame lame;
	private static LameGlobalFlags flags;

	public static void init(int inSampleRate, int channels, int outSampleRate, int bitrate) {
		lame = new Lame();
		GainAnalysis ga = new GainAnalysis();
		BitStream bs = new BitStream();
		Presets p = new Presets();
		QuantizePVT qupvt = new QuantizePVT();
		Quantize qu = new Quantize();
		VBRTag vbr = new VBRTag();
		Version ver = new Version();
		ID3Tag id3 = new ID3Tag();
		Reservoir rv = new Reservoir();
		Takehiro tak = new Takehiro();
		MPGLib mpg = new MPGLib();
		Interface intf = new Interface();
		Common common = new Common();
		// jump3r's parts are joined as its own encoder front end joins them.
		lame.setModules(ga, bs, p, qupvt, qu, vbr, ver, id3, mpg);
		bs.setModules(ga, mpg, ver, vbr);
		id3.setModules(bs, ver);
		p.setModules(lame);
		qu.setModules(bs, rv, qupvt, tak);
		qupvt.setModules(tak, rv, lame.enc.psy);
		rv.setModules(bs);
		tak.setModules(qupvt);
		vbr.setModules(lame, bs, ver);
		mpg.setModules(intf, common);
		intf.setModules(vbr, common);

		flags = lame.lame_init();
		flags.in_samplerate = inSampleRate;
		flags.num_channels = channels;
		flags.out_samplerate = outSampleRate;
		flags.brate = bitrate;
		// No one writes the VBR/Info tag back into the file, so its empty frame is left out.
		flags.bWriteVbrTag = false;
		id3.id3tag_init(flags);
		lame.lame_init_params(flags);
	}

	public static int encode(short[] buffer_l, short[] buffer_r,
			int samples, byte[] mp3buf, int mp3buf_size) {
		// jump3r takes full-scale 32-bit samples.
		int[] left = new int[samples];
		int[] right = new int[samples];
		for (int i = 0; i < samples; i++) {
			left[i] = buffer_l[i] << 16;
			right[i] = buffer_r[i] << 16;
		}
		return lame.lame_encode_buffer_int(flags, left, right, samples, mp3buf, 0, mp3buf_size);
	}

	public static int flush(byte[] mp3buf) {
		return lame.lame_encode_flush(flags, mp3buf, 0, mp3buf.length);
	}
}
