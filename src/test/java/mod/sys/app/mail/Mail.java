/*
 * Test module standing in for the mail module, which the rules module also hands the file
 * analysis conditions.
 */
package mod.sys.app.mail;

import mod.sys.fa.FileAnalysis;

public class Mail extends FileAnalysis
{
}
