/*
 * Turns one form group's field configuration into a single view controller, and also builds
 * expandable section controllers. getViewController looks through the configured controls and
 * hands the first one of a handled type to a private builder for that type. Each builder passes
 * the shared context and theme, plus the label text, the settings or a click-listener factory
 * where its controller needs them. A configuration with no controls becomes a label controller
 * instead. The label-position flag is read once at construction and used by the audio, photo,
 * boolean and calculated builders.
 */
package com.solrafen.norranex.groupcontrol.ui

import android.content.Context
import com.solrafen.norranex.config.controls.AdvancedLabel
import com.solrafen.norranex.config.controls.AudioInput
import com.solrafen.norranex.config.controls.BooleanInput
import com.solrafen.norranex.config.controls.CalculatedField
import com.solrafen.norranex.config.controls.CodeInput
import com.solrafen.norranex.config.controls.Control
import com.solrafen.norranex.config.controls.DataType
import com.solrafen.norranex.config.controls.DatetimeInput
import com.solrafen.norranex.config.controls.DocumentUploadInput
import com.solrafen.norranex.config.controls.DrawingInput
import com.solrafen.norranex.config.controls.Image
import com.solrafen.norranex.config.controls.LocationInput
import com.solrafen.norranex.config.controls.MultilineEntryInput
import com.solrafen.norranex.config.controls.MultipleChoiceList
import com.solrafen.norranex.config.controls.MultiplePhotoInput
import com.solrafen.norranex.config.controls.PhotoInput
import com.solrafen.norranex.config.controls.RadioInput
import com.solrafen.norranex.config.controls.SectionBreaker
import com.solrafen.norranex.config.controls.TextInput
import com.solrafen.norranex.config.controls.VideoInput
import com.solrafen.norranex.groupcontrol.controllers.CodeInputController
import com.solrafen.norranex.groupcontrol.controllers.CurrencyInputController
import com.solrafen.norranex.groupcontrol.controllers.DateTimeController
import com.solrafen.norranex.groupcontrol.controllers.DocumentInputController
import com.solrafen.norranex.groupcontrol.controllers.DrawController
import com.solrafen.norranex.groupcontrol.controllers.ImageController
import com.solrafen.norranex.groupcontrol.controllers.LabelController
import com.solrafen.norranex.groupcontrol.controllers.MapController
import com.solrafen.norranex.groupcontrol.controllers.MultiChoiceController
import com.solrafen.norranex.groupcontrol.controllers.MultiplePhotoController
import com.solrafen.norranex.groupcontrol.controllers.NumberInputController
import com.solrafen.norranex.groupcontrol.controllers.ParagraphController
import com.solrafen.norranex.groupcontrol.controllers.RadioGroupController
import com.solrafen.norranex.groupcontrol.controllers.SectionBreakController
import com.solrafen.norranex.groupcontrol.controllers.TableController
import com.solrafen.norranex.groupcontrol.controllers.TextInputController
import com.solrafen.norranex.groupcontrol.controllers.VideoInputController
import com.solrafen.norranex.groupcontrol.controllers.audio.AudioBuilder
import com.solrafen.norranex.groupcontrol.controllers.booleanInput.BooleanInputController
import com.solrafen.norranex.groupcontrol.controllers.booleanInput.BooleanPresenterImpl
import com.solrafen.norranex.groupcontrol.controllers.calculated.CalculatedFieldController
import com.solrafen.norranex.groupcontrol.controllers.calculated.CalculatedFieldPresenterImpl
import com.solrafen.norranex.groupcontrol.controllers.photo.PhotoBuilder
import com.solrafen.norranex.groupcontrol.theme.GcSettings
import com.solrafen.norranex.groupcontrol.theme.GcTheme
import com.solrafen.norranex.groupcontrol.theme.LabelPosition
import com.solrafen.norranex.ui.listeners.sbuttonlisteners.AnyDocumentInputClickListener
import com.solrafen.norranex.ui.listeners.sbuttonlisteners.ChooseActionListener
import com.solrafen.norranex.ui.listeners.sbuttonlisteners.ClearListener
import com.solrafen.norranex.ui.listeners.sbuttonlisteners.CodeInputClickListener
import com.solrafen.norranex.ui.listeners.sbuttonlisteners.DrawListener
import com.solrafen.norranex.ui.listeners.sbuttonlisteners.LocationInputClickListener
import com.solrafen.norranex.ui.listeners.sbuttonlisteners.VideoInputClickListener

class ControllerFactory(
    private val context: Context,
    private val theme: GcTheme,
    private val gcSettings: GcSettings
) {
    /**
     * True when labels sit above their fields; the audio, photo, boolean and calculated builders
     * pass it on to their builders or presenters.
     */
    private val isVerticalContainer = gcSettings.labelPosition == LabelPosition.TOP_LABELED

    /**
     * Returns null when controls exist but none is of a handled type. Each branch returns straight
     * out of this method through the inline let and forEach, so only the first control with a
     * handled type decides the result. Controls of other types are skipped by the when.
     */
    fun getViewController(fieldConfiguration: FieldConfiguration): ViewController? {
        // A null or empty list makes takeIf yield null, so the elvis below builds a label
        // controller from the configuration's label instead.
        return fieldConfiguration.fields
            ?.takeIf { it.isNotEmpty() }
            ?.let { controls ->
                val label = fieldConfiguration.label.text

                controls.forEach {
                    when (it) {
                        is TextInput -> {
                            // Scrollable is tested before the data type, so a scrollable NUMBER or
                            // CURRENCY input becomes a paragraph rather than a number or currency
                            // field. A non-scrollable input with any other data type becomes a
                            // plain text input.
                            if (it.isScrollable) {
                                return createParagraph(it, label)
                            } else if (DataType.NUMBER == it.dataType) {
                                return createNumberInput(it, label)
                            } else if (DataType.CURRENCY == it.dataType) {
                                return createCurrencyInput(it, label)
                            } else {
                                return createTextInput(it, label)
                            }
                        }
                        is BooleanInput -> {
                            return createBooleanInput(it, label)
                        }
                        is MultipleChoiceList -> {
                            return createMultipleChoice(it, label)
                        }
                        is RadioInput -> {
                            // Unlike the other branches, this one passes the whole control list,
                            // so the radio controller receives every control of the field, not
                            // just this one.
                            return createRadioGroup(controls, label)
                        }
                        is MultilineEntryInput -> {
                            return createTable(it, label)
                        }
                        is SectionBreaker -> {
                            return createSectionBreak(it)
                        }
                        is Image -> {
                            return createImageController(it)
                        }
                        is DatetimeInput -> {
                            return createDateTimeController(it, label)
                        }
                        is DrawingInput -> {
                            return createDrawController(it, label)
                        }
                        is LocationInput -> {
                            return createMapController(it, label)
                        }
                        is PhotoInput -> {
                            return createPhotoController(it, label)
                        }
                        is MultiplePhotoInput -> {
                            return createMultiplePhotoController(it, label)
                        }
                        is CodeInput -> {
                            return createCodeInputController(it, label)
                        }
                        is AudioInput -> {
                            return createAudioInputController(it, label)
                        }
                        is VideoInput -> {
                            return createVideoInputController(it, label)
                        }
                        is DocumentUploadInput -> {
                            return createDocumentInputController(it, label)
                        }
                        is CalculatedField -> {
                            return createCalculatedController(it, label)
                        }
                    }
                }

                // Reached only when no control matched. Because this is a non-local return, the
                // method returns null here and does not reach the label fallback after the elvis.
                return null
            } ?: createLabel(fieldConfiguration.label)
    }

    private fun createDrawController(
        input: DrawingInput,
        label: String
    ): ViewController {
        // The trailing lambda is a listener factory. The controller supplies its argument, which
        // is passed to both the draw listener and the clear listener.
        return DrawController(context, input, theme, label) {
            val drawer = DrawListener(context, input, it)
            drawer.setKeepAspectRatio(true)
            drawer.dontKeepBackgroundImage(true)
            // The draw action is always added first; a clear action may follow it in the same
            // composite listener.
            val compositeListener = ChooseActionListener(context)
                .add(drawer)
            // A clear action is added only when the argument's value is non-empty, so an empty
            // drawing gets just the draw action.
            if (!it.value.isEmpty()) {
                compositeListener.add(ClearListener(it))
            }
            compositeListener
        }
    }

    private fun createDocumentInputController(
        input: DocumentUploadInput,
        label: String
    ): ViewController {
        // clickFactory builds a new listener from this input and whatever argument the controller
        // passes in.
        return DocumentInputController(context, input, theme, label,
            clickFactory = {
                AnyDocumentInputClickListener(context, input, it)
            })
    }

    private fun createVideoInputController(input: VideoInput, label: String): ViewController {
        return VideoInputController(context, input, theme, label,
            clickFactory = {
                VideoInputClickListener(context, input, it)
            }
        )
    }

    private fun createAudioInputController(input: AudioInput, label: String): ViewController {
        // Audio and photo are built through builder objects rather than by constructing a
        // controller directly, and both take the label-position flag.
        return AudioBuilder(context, theme, input, label, isVerticalContainer).build()
    }

    private fun createCodeInputController(input: CodeInput, label: String): ViewController {
        return CodeInputController(context, input, theme, label) {
            // The factory's argument is ignored here; the listener depends only on the context and
            // this input.
            CodeInputClickListener(
                context,
                input
            )
        }
    }

    private fun createMultiplePhotoController(
        input: MultiplePhotoInput,
        label: String
    ): ViewController {
        // No listener factory is supplied here, unlike the code, location, video and document
        // builders.
        return MultiplePhotoController(context, input, theme, label)
    }

    private fun createPhotoController(input: PhotoInput, label: String): ViewController {
        return PhotoBuilder(context, theme, input, label, isVerticalContainer).build()
    }

    private fun createMapController(input: LocationInput, label: String): ViewController {
        return MapController(context, input, theme, label) {
            LocationInputClickListener(context, input, it)
        }
    }

    private fun createDateTimeController(input: DatetimeInput, label: String): ViewController {
        return DateTimeController(context, input, theme, label)
    }

    private fun createSectionBreak(breaker: SectionBreaker): ViewController {
        // Only the control id is passed; a section break gets no label text.
        return SectionBreakController(context, breaker.controlId, theme)
    }

    private fun createImageController(incoming: Image): ViewController {
        // Images receive neither the theme nor a label.
        return ImageController(context, incoming)
    }

    private fun createTable(incoming: MultilineEntryInput, label: String): ViewController {
        return TableController(context, incoming, theme, label)
    }

    private fun createTextInput(incoming: TextInput, label: String): ViewController {
        // Text, currency and number controllers are the only ones that also receive gcSettings.
        return TextInputController(context, incoming, theme, gcSettings, label)
    }

    private fun createCurrencyInput(incoming: TextInput, label: String): ViewController {
        return CurrencyInputController(context, incoming, theme, gcSettings, label)
    }

    private fun createNumberInput(incoming: TextInput, label: String): ViewController {
        return NumberInputController(context, incoming, theme, gcSettings, label)
    }

    private fun createRadioGroup(
        incoming: List<Control>,
        label: String
    ): ViewController {
        return RadioGroupController(context, incoming, theme, label)
    }

    private fun createMultipleChoice(
        incoming: MultipleChoiceList,
        label: String
    ): ViewController {
        return MultiChoiceController(context, incoming, theme, label)
    }

    private fun createParagraph(incoming: TextInput, label: String): ViewController {
        // Note the argument order here: the label comes before the theme, unlike the other
        // controllers.
        return ParagraphController(context, incoming, label, theme)
    }

    private fun createBooleanInput(
        incoming: BooleanInput,
        label: String
    ): ViewController {
        // Boolean and calculated fields are split into a presenter, created here with the layout
        // flag, and a controller that takes that presenter.
        val presenter = BooleanPresenterImpl(context, theme, isVerticalContainer)
        return BooleanInputController(presenter, incoming, label)
    }

    private fun createCalculatedController(
        incoming: CalculatedField,
        label: String
    ): ViewController {
        // A hidden calculated field gets a null presenter, so its controller is built without any
        // presenter.
        val presenter = if (incoming.isVisible) {
            CalculatedFieldPresenterImpl(context, theme, isVerticalContainer)
        } else {
            null
        }
        return CalculatedFieldController(presenter, incoming, label)
    }

    private fun createLabel(incoming: AdvancedLabel): ViewController {
        // The fallback for a configuration with no controls. It uses the label control's own id
        // and text.
        return LabelController(context, incoming.controlId, theme, incoming.text)
    }

    /**
     * Creates an expandable section controller and sets its caption, which may be null.
     */
    fun getSectionController(caption: String?, id: String): SectionController {
        return SectionExpandleController(context, id, theme).also { it.setCaption(caption) }
    }
}
