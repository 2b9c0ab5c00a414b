/*
 * Supplies Spanish text for the opt-in, caller-identification, permission, settings and
 * call-blocking screens by filling inherited string fields with fixed literals. The only logic is
 * the constructor. It runs the parent constructor first and then overwrites each listed field in
 * turn, so whatever the parent set for these fields is replaced, while any field not named here
 * keeps the parent's value. Many literals carry tokens such as #APP_NAME, %s, ###, ##, ##1, xxx
 * and XX:XX that stay in the text verbatim, so edits must keep each token spelled exactly as it
 * appears. One field is copied from another rather than given its own literal, which ties its
 * value to the order of assignments.
 */
package dortera.LocalOptin.french;

import localization.BaseOptinStrings;

/**
 * Declares no fields of its own. Every name assigned below must already exist as an accessible,
 * non-final field in BaseOptinStrings or one of its ancestors, or the class fails to compile;
 * renaming a field there means renaming the assignment here too.
 */
public class SpanishOptinStrings extends BaseOptinStrings {
    /**
     * Being protected, this constructor can only be called from subclasses or from code in the
     * same package, so other callers cannot create the object with new directly.
     */
    protected SpanishOptinStrings() {
        // The explicit super() runs the parent constructor before any assignment below, so the
        // Spanish values written afterwards replace any defaults the parent gives the same fields.
        // Java requires this call to stay first in the constructor.
        super();

        notificationRemindersText = "Mostras recordatorios en las notificaciones";
        // Each of these four hints names a different settings entry inside escaped double quotes.
        // The backslash keeps the quote inside the Java literal; dropping one would end the string
        // early and the file would not compile.
        autoStartHint = "¡Una última cosa! Desliza hacia abajo hasta esta aplicación y habilita \"Autoinicio\" en los ajustes para que la aplicación funcione perfectamente.";
        startupAppsHint = "¡Una última cosa! Desliza hacia abajo hasta esta aplicación y habilita \"Aplicaciones de inicio\" en los ajustes para que la aplicación funcione perfectamente.";
        autoRunHint = "¡Una última cosa! Desliza hacia abajo hasta esta aplicación y habilita \"Autoejecución\" en los ajustes para que la aplicación funcione perfectamente.";
        protectedAppsHint = "¡Una última cosa! Agrega esta aplicación a \"Aplicaciones protegidas\" en los ajustes para que la aplicación funcione perfectamente.";
        // #APP_NAME appears as a literal token in this title and in several warnings below.
        // Nothing in this class replaces it, so the Spanish sentences are built around it and it
        // must stay unchanged, including its case and the leading hash, whenever the wording is
        // edited.
        getMostOutOfAppTitle = "Sácale el mayor partido a #APP_NAME";
        completeSetupBenefitText = "Cuando completes la configuración, #APP_NAME podrá identificar llamadas y ayudarte a proteger tu teléfono de spam.";
        incompleteSetupWarningText = "Si no completas la configuración, #APP_NAME no podrá ayudarte a identificar las llamadas de spam.";
        completeSetupTitle = "Completa la configuración";
        setupRequiredWarningText = "#APP_NAME no puede identificar o ayudarte a proteger tu teléfono de llamadas de spam si no completas la configuración de la aplicación.";
        activateButton = "Activar";
        settingsRequiredWarningText = "#APP_NAME no puede identificar o ayudarte a proteger tu teléfono de llamadas de spam si no habilitas los ajustes.";
        enableSettingsBenefitText = "Habilitando los ajustes, #APP_NAME puede identificar las llamadas y puede ayudarte a proteger tu teléfono de llamadas de spam.";
        settingsDisabledWarningText = "Si no habilitas los ajustes, #APP_NAME no puede ayudarte a identificar las llamadas de spam.";
        // Titles like this one are written in capitals inside the literal itself, so their upper
        // case does not depend on any text styling applied elsewhere.
        findOutWhoCallsTitle = "DESCUBRE QUIÉN TE LLAMA";
        spamReassuranceText = "¡No te preocupes! ¡Identificaremos las llamadas de spam!";
        whoIsCallingHeader = "QUIÉN TE LLAMA";
        instantCallerInfoText = "Recibe información instantánea sobre quién te está llamando (también si no tienes el número registrado en tu agenda)";
        callLogPermissionText = "Al conceder este permiso, la aplicación tendrá acceso al Registro de llamadas de tu teléfono para identificar números.";
        callLogLabel = "Registro de llamadas";
        stayInformedTitle = "ESTARÁS MÁS INFORMADO";
        contactCallInfoText = "Obtén fácilmente información sobre llamadas a tus contactos, además de estadísticas y mucho más.";
        betterServiceTitle = "¿QUIERES UN MEJOR SERVICIO?";
        locationQuestion = "¿Podemos saber tu ubicación?";
        // The literal embeds an HTML anchor that wraps an underline tag around the word partners.
        // The attribute quotes are escaped as \" so the whole markup stays inside one Java string,
        // and both tags must remain balanced if the surrounding sentence is reworded.
        locationConsentText = "Permítenos acceder a tus datos de ubicación y compartirlos con nuestros <a href=\"https://legal.vendor.example/privacy-policy/#transfer-of-data\"><u>partners</u></a> para poder ofrecerte mejoras de la aplicación, previsiones meteorológicas de tu localidad, opciones relacionadas con mapas, anuncios más relevantes, atribución, análisis y búsqueda.";
        withdrawConsentText = "Puedes retirar tu consentimiento cuando lo desees yendo a la configuración.";
        thankYouTitle = "¡GRACIAS!";
        continueButton = "Continuar";
        gotItButton = "Vale, lo he entendido";
        agreeButton = "DE ACUERDO";
        goodMorning = "Buenos días";
        goodAfternoon = "Buenas tardes";
        goodEvening = "Buenas noches";
        callBackAction = "Devolver llamada";
        quickReplyAction = "Enviar respuesta rápida. Elige entre varias";
        addToContactsAction = "Agregar persona que llama a tus contactos";
        sendSmsAction = "Enviar SMS";
        changeSettingsAction = "Cambiar ajustes";
        // XX:XX and YY:YY are two separately spelled tokens, one for sunrise and one for sunset,
        // so each time can be told apart. Both must survive any rewording, and swapping them would
        // swap the two times.
        sunriseSunsetText = "Hoy, el sol sale a las XX:XX y se pone a las YY:YY";
        summaryLabel = "Resumen";
        lastCallLabel = "Última llamada";
        tapToCallHint = "Toca para llamar a este número";
        tapToViewMapHint = "Toca para ver el mapa";
        tapToEmailHint = "Toca para enviar correo electrónico";
        tapToSeeMoreHint = "Toca para ver más";
        tapToReturnToCallHint = "Toca para volver a la llamada";
        editContactLabel = "Editar contacto";
        alternativeBusinessesLabel = "Negocios alternativos";
        dataLabel = "Datos";
        adPersonalizationLabel = "Personalización de anuncios";
        adPersonalizationDescription = "Haz que los anuncios que se muestran sean más relevantes para ti.";
        deleteDataLabel = "Elimina tus datos y contenido";
        deleteDataDescription = "Quita todos los datos y contenido de esta aplicación. Ten en cuenta que esto reiniciará la aplicación y borrará todos los datos.";
        customizeAdPersonalizationQuestion = "¿Personalizar Personalización de anuncios?";
        customizeAdPersonalizationText = "Al continuar, puedes personalizar tus preferencias para anuncios personalizados.";
        deleteDataConfirmationText = "¿Estás seguro? Si continúas, se eliminarán todos los datos y contenido. Ya no podremos proporcionarte nuestros servicios. Para poder continuar usando la aplicación, necesitas optar.";
        deleteButton = "ELIMINAR";
        preparingAppText = "Preparando aplicación...";
        preparingTermsText = "Preparando condiciones...";
        thanksForDownloadingText = "Gracias por descargar esta aplicación.";
        acceptTermsToWorkText = "Para que funcione, acepta los siguientes términos y condiciones.";
        noPersonalDataText = "Esta aplicación no usará ni recopilará ningún dato que pueda usarse para indentificarte de ningún modo.";
        euRegulationsUpdateText = "Debido a las regulaciones de la UE, hemos actualizado nuestras condiciones.";
        reviewAndAcceptText = "Revisa y acepta para continuar usando esta aplicación.";
        acceptTermsRequiredText = "Acepta los términos y condiciones para que esta aplicación funcione.";
        tryAgainButton = "Intenta de nuevo";
        // This upper-case CONTINUAR is a separate field from continueButton, with its own literal,
        // so changing one leaves the other untouched.
        continueButtonUpper = "CONTINUAR";
        acceptLinkText = "acepta";
        // Copies the reference currently held in acceptLinkText instead of using a literal, so it
        // must stay after that assignment. Placed earlier, it would copy whatever the parent
        // constructor left there, possibly null. Only the reference held at this moment is stored:
        // reassigning acceptLinkText to "aceptar" later in this constructor would leave this field
        // at "acepta".
        acceptLinkTextAlternate = acceptLinkText;

        // ## marks a spot inside the message. The callback and share texts further down use ###
        // and the missed-call text uses ##1, so the token spellings differ from field to field and
        // none should be normalised.
        errorRetryText = "Error: ## - intentar otra vez.";
        licensesLabel = "Licencias";

        // The xxx token sits in the middle of every count and minutes sentence in these two
        // groups. Each literal ends with a colon and a trailing space, so text joined on directly
        // after it is already separated; removing that space would run it into the colon.
        callsTodayText = "Número de llamadas con xxx hoy: ";
        callsThisWeekText = "Número de llamadas con xxx esta semana: ";
        callsThisMonthText = "Número de llamadas con xxx este mes: ";

        minutesTodayText = "Minutos de llamada con xxx hoy: ";
        minutesThisWeekText = "Minutos de llamada con xxx esta semana: ";
        minutesThisMonthText = "Minutos de llamada con xxx este mes: ";
        minutesTotalText = "Minutos de llamada con xxx en total: ";

        weatherClear = "Despejado";
        weatherCloudy = "Nublado";
        weatherFog = "Niebla";
        weatherHazy = "Brumoso";
        weatherFreezing = "Helando";
        weatherRainy = "Lluvioso";
        weatherSnowing = "Nevando";
        weatherStormy = "Tormentoso";
        weatherWindy = "Ventoso";
        weatherUnknown = "Desconocido";

        swipeToStartText = "Desliza para empezar ya mismo!";
        getMoreInfoTitle = "Recibe más información";
        moreInfoDescription = "Podrás ver la información fácilmente en las llamadas a tus contactos y también estadísticas y mucho más.";
        contactsAccessQuestion = "¿Podemos acceder a tus contactos?";
        // Holds the same text as continueButton but is a distinct field with its own literal. Both
        // must be updated if the wording changes.
        continueLabel = "Continuar";

        whoIsCallingQuestion = "¿Quién está llamando?";
        whoIsCallingDescription = "Consigue información al instante sobre quién te está llamado, incluso si la persona que te llama no está entre tus contactos.";
        manageCallsQuestion = "¿Podemos gestionar llamadas?";
        whoIsNearbyQuestion = "¿Quién está cerca?";
        whoIsNearbyDescription = "Ve si tus contactos están cerca a tiempo real.";
        viewLocationQuestion = "¿Podemos ver tu ubicación?";

        newCallerIdFeatureTitle = "Nueva función: ID de llamadas";
        tryCallerIdButton = "Probar ID de llamadas";
        noThanksButton = "No, gracias";
        // %s is a java.util.Formatter specifier. If this text is passed to String.format, it
        // consumes exactly one argument, and any literal percent sign added to the wording would
        // then have to be written as %%.
        newFeatureDescription = "La nueva función permite a %s identificar llamadas";
        willIdentifyCallerText = "%s indentificará quién te llama";
        allowButton = "Permitir";
        denyButton = "Denegar";

        phoneSpamLabel = "Spam telefónico";
        searchResultLabel = "Resultado de búsqueda";
        unknownContactLabel = "Contacto desconocido";
        writeEmailAction = "Escribir un email";
        setReminderAction = "Configurar recordatorio";
        removeAdsAction = "Líbrate de los anuncios";
        contactWhatsappAction = "Contacta con Whatsapp";
        contactSkypeAction = "Contacta con Skype";
        searchGoogleAction = "Buscar en Google";
        warnFriendsAction = "Avisar a tus amigos";

        missedCallTitle = "Tienes una llamada perdida";
        unansweredCallTitle = "No has respondido a una llamada";
        callBackQuestion = "¿quieres devolverla?";
        callAgainQuestion = "¿quieres volver a llamar?";
        alternativesLabel = "Alternativas";
        detailsLabel = "Detalles";
        sponsoredLabel = "Patronizado";
        installButton = "Instalar";

        endCallButton = "TERMINAR LLAMADA";
        identifyContactTitle = "Identificar contacto";
        enterNameHint = "Introducir nombre";
        cancelButton = "Cancelar";
        reminderLabel = "Recordatorio";
        // ### marks the spot for a value. The spam-warning share text below uses the same token,
        // so both must keep the three hashes exactly.
        callBackReminderText = "Devolver llamada ###";
        avoidSpamTitle = "Evitar spam telefónico";
        // \n\n inserts a blank line between the greeting and the download invitation. The text
        // ends with a colon and a space, so whatever is appended after it reads as the end of that
        // last sentence.
        spamWarningShareText = "Hola: quería decirte que estoy recibiendo spam telefónico de este número: ###\n\nSi quieres recibir alertas de spam, descarga esta aplicación con identificador de llamada: ";
        // A single \n splits the first sentence across two lines before the blank line. The
        // literal also ends with a colon and a space, like the spam warning above, so appended
        // text follows on the same line.
        shareContactText = "Hola: quiero compartir este contacto contigo. Pincha en el\nadjunto para guardar el contacto.\n\nDescarga CIA para identificar números desconocidos: ";
        contactSuggestionLabel = "Sugerencia de contacto";
        undoButton = "Deshacer";
        numberBlockedText = "El número está bloqueado";
        numberUnblockedText = "El número está desbloqueado";
        reminderSetText = "Recordatorio activado";
        chooseTimeTitle = "Elige tiempo";
        // The three fixed durations are plain text with no number token, so the values shown are
        // exactly those written in the literals.
        fiveMinutesOption = "5 minutos";
        thirtyMinutesOption = "30 minutos";
        oneHourOption = "1 hora";
        customTimeOption = "Tiempo personalizado";
        // These quick replies are complete sentences with no tokens. Each one stands alone as the
        // whole message text.
        cantTalkCallLaterReply = "No puedo hablar ahora. Luego te llamo.";
        cantTalkSendSmsReply = "No puedo hablar ahora. Manda sms.";
        onMyWayReply = "De camino...";
        customMessageOption = "Mensaje personalizado";
        smsLabel = "SMS";
        dragLabel = "Arrastrar";
        dismissLabel = "Descartar";
        readMoreLabel = "Leer más";

        confirmBlockContactText = "¿Seguro que quieres bloquear este contacto?";
        poorCoverageText = "No ha habido resultados debido a la baja cobertura de red.";
        privateNumberText = "Número privado...";
        searchingText = "Buscando...";
        completedCallLabel = "Llamada completa";
        noAnswerLabel = "Sin respuesta";
        otherLabel = "Otro";
        redialButton = "Volver a llamar";
        callNowButton = "¡Llamar ahora!";
        saveButton = "Guardar";
        missedCallAtText = "Llamada perdida a las: ##1";
        contactSavedText = "Contacto guardado";
        newContactLabel = "Nuevo contacto";
        sendButton = "Enviar";
        foundInLabel = "Encontrado en";
        foundInContactsLabel = "Encontrado en contactos";
        writeReviewOptionalHint = "Escribe una reseña (opcional)";
        writeReviewHint = "Escribe una reseña";
        reviewSentText = "Reseña mandada";
        rateBusinessTitle = "Califica esta empresa";

        // Lowercase ajustes here. settingsLinkText further down holds the identical word in its
        // own literal, so a change to one does not reach the other.
        settingsLabel = "ajustes";
        callerIdSettingsTitle = "Ajustes de identificador de llamadas";
        missedCallSettingTitle = "Llamada perdida";
        missedCallSettingDescription = "Identificador de llamada después de una llamada perdida con múltiples opciones para gestionar la información de contacto.";
        completedCallSettingTitle = "Lllamada realizada";
        completedCallSettingDescription = "Identificador de llamada después de realizar una llamada con múltiples opciones para gestionar la información de contacto.";
        noAnswerSettingTitle = "Sin respuesta";
        noAnswerSettingDescription = "Identificador de llamada después de una llamada sin respuesta con múltiples opciones para gestionar la información de contacto.";
        realTimeCallerIdTitle = "Identificador de llamada a tiempo real";
        realTimeCallerIdDescription = "Identifica quién te llama - incluso a los que no tienes en tu lista de contactos";
        extrasLabel = "Extras";
        showCallerIdForContactsText = "Mostrar identificador de llamada para los contactos en tu agenda telefónica";
        realTimeCallerIdLocationTitle = "Ubicación del identificador de llamada a tiempo real";
        locationLabel = "Ubicación";
        positionTop = "Arriba";
        positionCenter = "Centro";
        positionBottom = "Abajo";
        aboutLabel = "Acerca de";
        readTermsText = "Lee las condiciones de uso y privacidad";

        versionLabel = "Versión";
        currentScreenLabel = "Pantalla actual";
        changesAppliedSoonText = "Los cambios se aplicarián en unos minutos";
        pleaseNoteTitle = "Ten en cuenta";
        realTimeCallerIdRequirementText = "El identificador de llamadas a tiempo real solo se puede activar con al menos otra prestación del identificador de llamadas activada.";
        unknownCallerSettingTitle = "Persona que llama desconocida";
        unknownCallerSettingDescription = "Identificador de llamadas de un número que no está en tu lista de contactos con múltiples opciones para gestionar la información de contacto.";
        reportProblemLabel = "Denunciar problema";
        freeCallerIdTitle = "Identificador de llamadas gratis";
        // Begins in lowercase with no subject, so it reads as the continuation of text placed
        // before it rather than as a standalone sentence. Each \n\n marks a paragraph break, and
        // the closing line repeats readTermsText word for word.
        freeCallerIdDescription = "ahora tiene un identificador de llamadas gratis. Identificará a quien te llame, incluso a los que no tengas en tu lista de contactos. El identificador de llamadas mostrará un aviso después de las llamadas y puedes ajustarlo por completo según tus preferencias.\n\nActiva/desactiva el identificador de llamadas en los ajustes en cualquier momento.\n\nLee las condiciones de uso y privacidad";

        // welcomeTitle and welcomeDescription each contain exactly one %s. Under String.format,
        // each would consume one argument, and a second specifier added to either would need a
        // second argument.
        welcomeTitle = "Bienvenido a %s";
        welcomeDescription = "%s identifica quién te llama, incluso aquellos contactos que no tienes guardados en la agenda. El identificador de llamadas se muestra como una ventana emergente durante y después de las llamadas.\n\nPuedes modificar las pantallas del identificador de llamada como quieras en ajustes.\n\nAl utilizar este servicio, aceptas el acuerdo de licencia de usuario final (EULA) y la política de privacidad.\n\n¡Que disfrutes!";
        // Shares its first paragraph word for word with freeCallerIdDescription but ends with
        // different paragraphs. An edit to the common wording has to be made in both literals.
        freeCallerIdConsentDescription = "ahora tiene un identificador de llamadas gratis. Identificará a quien te llame, incluso a los que no tengas en tu lista de contactos. El identificador de llamadas mostrará un aviso después de las llamadas y puedes ajustarlo por completo según tus preferencias.\n\nAl utilizar este servicio, aceptas el acuerdo de licencia de usuario final (EULA) y la política de privacidad (incluida la información sobre cookies).\n\nSi no estás de acuerdo, desactiva el identificador de llamadas en los ajustes.";
        settingsLinkText = "ajustes";
        goToAppButton = "Ir a la aplicación";

        blockButton = "Bloquear";
        mapButton = "MAPA";
        likeButton = "ME GUSTA";
        unknownContactTitle = "Contacto desconocido";
        editNumberInfoTitle = "Editar información para el número de teléfono:";
        helpIdentifyNumberTitle = "Ayuda a otros a identificar este número";
        gladToHelpButton = "¡Claro, me encantaría ayudar!";
        thanksForHelpingText = "¡Gracias por ayudar!";
        businessNumberLabel = "Número del negocio";
        categoryLabel = "Categoría";
        businessNameLabel = "Nombre del negocio";
        // GUARDAR is an upper-case variant kept apart from saveButton. The two literals are
        // independent.
        saveButtonUpper = "GUARDAR";
        firstNameLabel = "Nombre";
        lastNameLabel = "Apellido";
        addressLabel = "Dirección";
        postalCodeLabel = "Código postal";
        cityLabel = "Ciudad";
        fillAllFieldsText = "Rellena todos los campos";

        dontShowAgainForNumberText = "No volver a mostrar esta pantalla para este número";

        acceptButton = "Aceptar";

        permissionsRequiredText = "Para poder utilizar todas las prestaciones de la aplicación se requieren los siguientes permisos:";
        permissionsExplainedTitle = "Permisos explicados";
        overlayPermissionTitle = "Permiso de superposición";
        overlayPermissionDescription = "Para usar la prestación de identificación de llamada gratuita, necesitamos el permiso de superposición. Después de habilitarlo, pulsa atrás.";
        changesSavedText = "Cambios guardados";
        useLocationForSearchText = "Utiliza tu ubicación para mejorar los resultados de búsqueda";
        allPermissionsRequiredText = "Para poder activar las funciones del identificador de llamadas todos los permisos deben estar concedidos. ¿Quieres cambiar los ajustes de permisos?";
        enableAnotherScreenText = "Habilita al menos una pantalla más del identificador de llamadas para usar esta prestación";

        dontAskAgainText = "No volver a preguntar";

        callBlockingTitle = "Bloqueo de llamada";
        manageBlockedNumbersTitle = "Gestionar números bloqueados";
        // manageNumbersPrefixText and blocksForYouText are two fragments of one phrase with no
        // leading or trailing spaces. Joined directly, they would run together as "quebloquea", so
        // a separator has to be added between them. manageNumbersBlockedByAppText carries the
        // whole phrase as one literal, with %s where the name goes.
        manageNumbersPrefixText = "Gestionar números que";
        blocksForYouText = "bloquea para usted";
        manageNumbersBlockedByAppText = "Gestionar números que %s bloquea para ti";
        blockedNumbersLabel = "Números bloqueados";
        callLogTitle = "Registro de llamadas";
        selectCountryTitle = "Seleccionar país";
        whatToBlockTitle = "Qué bloquear";
        howToBlockTitle = "Cómo bloquear";
        myBlockedNumbersTitle = "Mis números bloqueados";
        hiddenNumbersLabel = "Números ocultos";
        internationalNumbersLabel = "Números internacionales";
        addManuallyLabel = "Añadir manualmente";
        hiddenNumberCallersText = "Personas que llaman con número oculto";
        foreignPrefixCallersText = "Personas con un prefijo de país diferente al tuyo";
        myListLabel = "Mi lista";
        myContactsLabel = "Mis contactos";
        blockPrefixTitle = "Bloquear prefijo";
        // Ends with a colon and no trailing space, unlike the call-count sentences above, so any
        // prefix shown after it needs its own spacing.
        blockNumbersStartingWithText = "Bloquear números que empiecen por:";
        enterPrefixHint = "Introducir prefijo";
        filterByCountryOrNumberHint = "Filtrar por país o número";
        blockNumberTitle = "Bloquear número";
        enterNumberHint = "Introducir número";
        searchByCountryHint = "Buscar por país";
        // Ends with an ellipsis written as three separate dots, matching preparingAppText and
        // searchingText.
        pleaseWaitText = "Espera...";
        blockContactCallsTitle = "Bloquear llamadas de contactos";
        prefixLabel = "Prefijo";
        manualLabel = "Manual";
        contactLabel = "Contacto";
    }
}
