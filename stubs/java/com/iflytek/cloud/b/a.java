// Stand-in for the speech SDK's internal parameter type that SpeechSynthesizer.setParameter accepts; a type only.
package com.iflytek.cloud.b;

public class a {
}
